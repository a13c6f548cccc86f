/*
 * Ends the game by finishing the shared activity and then killing the process.
 */
package com.SyriTo;

import android.os.Process;

import org.cocos2dx.cpp.AppActivity;

public class SDK_Jd {

	// 退出游戏
	public static void exitGame() {
		AppActivity.activity.finish();
		// Killing the process stops it at once, so nothing after the finish call gets a chance to
		// run.
		Process.killProcess(Process.myPid());
	}
}
