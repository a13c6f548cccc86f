package com.SyriTo;

import android.app.Activity;

import org.cocos2dx.cpp.SdkManager;

public class SDKControler {

	// 按运营商选择计费SDK
	public static void pay_LC(Activity activity, String payCode) {
		switch (SdkManager.type) {
		default:
			SDK_LC.CPAorder(activity, payCode, 3);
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
