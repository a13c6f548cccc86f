/*
 * Stand-in for China Unicom's Wo store billing SDK (com.unicom.dcLoader, a closed jar and the Wo
 * store app). No payment can be made here: pay() answers its listener unpaid unless a test's own
 * call has set paid; gotoPayWindow() logs the store window it would open.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final String TAG = "Unipay";
	private static final Utils instance = new Utils();
	private static boolean paid = false;

	/** The pay result, in a form of our own: paid or not. */
	public interface UnipayPayResultListener {
		void onPayResult(boolean paid);
	}

	public static Utils getInstances() {
		return instance;
	}

	/** Only a test's own call makes the next payments paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void gotoPayWindow(String spid) {
		Log.e(TAG, "Wo store pay window for spid " + spid);
	}

	public void pay(Context context, String price, String name, String custom, UnipayPayResultListener listener) {
		Log.e(TAG, "pay " + price + " for " + name + ": " + (paid ? "paid" : "unpaid"));
		listener.onPayResult(paid);
	}
}
