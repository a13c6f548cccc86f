/*
 * Holds six public static int switches, all starting at 0, and shows a short toast through TiShi.
 */
package com.SyriTo;

import android.content.Context;
import android.widget.Toast;

// 服务器开关
public class ServiceControler {
	public static int j1 = 0;
	public static int h1 = 0;
	public static int g1 = 0;
	public static int d1 = 0;
	public static int d2 = 0;
	public static int c1 = 0;

	// 提示
	public static void TiShi(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
