/*
 * Stand-in for the China Telecom game billing SDK (com.gu.game.sdk, a closed jar and a billing
 * service). No payment can be made here: an order is answered unpaid unless a test's own call
 * has set paid. The answer goes to the caller's handler: what = 0 paid, else a failure code.
 */
package com.gu.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class CasgameInterface {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_NOT_INITIALISED = 1;
	public static final int RESULT_UNPAID = 2;

	private static final String TAG = "CasgameInterface";
	private static boolean initialised = false;
	private static boolean paid = false;

	public static void init(Activity activity, boolean landscape) {
		initialised = true;
	}

	public static void payReg(Activity activity, String reg) {
	}

	/** Only a test's own call makes the next orders paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void orderView(Activity activity, String goodName, int price, String appName, String company,
			String phone, Handler handler, int a, int b, int c, int d, int e, int f) {
		int what = !initialised ? RESULT_NOT_INITIALISED : paid ? RESULT_PAID : RESULT_UNPAID;
		Log.e(TAG, "order " + goodName + " (" + price + ") for " + appName + ": " + what);
		handler.sendEmptyMessage(what);
	}
}
