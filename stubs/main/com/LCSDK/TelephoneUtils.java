/*
 * Stand-in for the LC SDK's TelephoneUtils (a closed jar): the operator and SIM state read from the
 * device's TelephonyManager.
 */
package com.LCSDK;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneUtils {

	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
	public static int getProvidersType(Context context) {
		String operator = manager(context).getSimOperator();
		if (operator == null) {
			return 0;
		}
		switch (operator) {
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return 1;
		case "46001": case "46006": case "46009":
			return 2;
		case "46003": case "46005": case "46011":
			return 3;
		default:
			return 0;
		}
	}

	/** TelephonyManager.getSimState(): 1 means no SIM card. */
	public static int getSimState(Context context) {
		return manager(context).getSimState();
	}

	private static TelephonyManager manager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
