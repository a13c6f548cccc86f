/*
 * The game's main activity. It publishes itself through static fields, then initialises SdkManager
 * and the SDK_LC and SDK_Sisanjiu SDKs in order.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.SyriTo.SDK_LC;
import com.SyriTo.SDK_Sisanjiu;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public static Activity activity;
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set first, so they already hold this activity when the SDK calls that follow
		// run.
		activity = this;
		context = this;
		SdkManager.Sdk_Init();
		SDK_LC.onCreate(this);
		SDK_Sisanjiu.initSDK(this, this);
		SDK_LC.show_DialogCheckNet(this);
		SdkManager.setParam();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDK_Sisanjiu.onDestroy();
	}
}
