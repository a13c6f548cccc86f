/*
 * Routes a purchase to a billing SDK chosen by SdkManager.type, and gives payment listeners
 * success and failure entry points that forward to SdkManager.
 */
package com.SyriTo;

import android.app.Activity;

import org.cocos2dx.cpp.SdkManager;

public class SDKControler {

	// 按运营商选择计费SDK
	public static void pay_LC(Activity activity, String payCode) {
		// Type 2 goes to SDK_WoShangDian, type 3 to SDK_LC, and any other value to SDK_Sisanjiu.
		switch (SdkManager.type) {
		case 2:
			SDK_WoShangDian.order(activity, payCode, false);
			break;
		case 3:
			SDK_LC.CPAorder(activity, payCode, 3);
			break;
		default:
			SDK_Sisanjiu.pay(activity, payCode, false);
			break;
		}
	}

	public static void buySuccess() {
		SdkManager.PaySuccess();
	}

	public static void buyFailed() {
		SdkManager.PayFailed();
	}
}
