/*
 * Stand-in for the native C++ game behind SdkManager's native methods (libcocos2dcpp.so is not
 * here). Registered with shadows= in robolectric.properties, it records each call, with its
 * arguments, in the order the game would have received it. Robolectric never runs a custom
 * shadow's @Resetter: tests clear calls themselves.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkManager.class)
public class ShadowSdkManager {
	/** Each call as "Name(arg, ...)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Unlike SdkManager's native methods, which run the game's native code, each call here only
	 * logs the name and arguments and appends them to calls. Nothing is passed on, so no game
	 * state changes.
	 */
	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		call.append(')');
		Log.e("native game", call.toString());
		calls.add(call.toString());
	}

	@Implementation
	protected static void SetOperatorType(int value) {
		record("SetOperatorType", value);
	}

	@Implementation
	protected static void SetPopupType(int value) {
		record("SetPopupType", value);
	}

	@Implementation
	protected static void SetShowMoreGame(int value) {
		record("SetShowMoreGame", value);
	}

	@Implementation
	protected static void SetAboutType(int value) {
		record("SetAboutType", value);
	}

	@Implementation
	protected static void SetPayTextClearDimType(int value) {
		record("SetPayTextClearDimType", value);
	}

	@Implementation
	protected static void SetPayButtonSizeType(int value) {
		record("SetPayButtonSizeType", value);
	}

	@Implementation
	protected static void SetPayButtonTextType(int value) {
		record("SetPayButtonTextType", value);
	}

	@Implementation
	protected static void SetKey(int value) {
		record("SetKey", value);
	}

	@Implementation
	protected static void SetReward(int value) {
		record("SetReward", value);
	}

	@Implementation
	protected static void SetQuitPackage(int value) {
		record("SetQuitPackage", value);
	}

	@Implementation
	protected static void SetAuditPackageA1(int value) {
		record("SetAuditPackageA1", value);
	}

	@Implementation
	protected static void SetAuditPackageA2(int value) {
		record("SetAuditPackageA2", value);
	}

	@Implementation
	protected static void SetAuditPackageB1(int value) {
		record("SetAuditPackageB1", value);
	}

	@Implementation
	protected static void SetAuditPackageB2(int value) {
		record("SetAuditPackageB2", value);
	}

	@Implementation
	protected static void SetAuditPackageC1(int value) {
		record("SetAuditPackageC1", value);
	}

	@Implementation
	protected static void SetAuditPackageC2(int value) {
		record("SetAuditPackageC2", value);
	}

	@Implementation
	protected static void SetAuditPackageD1(int value) {
		record("SetAuditPackageD1", value);
	}

	@Implementation
	protected static void SetAuditPackageD2(int value) {
		record("SetAuditPackageD2", value);
	}

	@Implementation
	protected static void SetAuditPackageE1(int value) {
		record("SetAuditPackageE1", value);
	}

	@Implementation
	protected static void SetAuditPackageE2(int value) {
		record("SetAuditPackageE2", value);
	}

	@Implementation
	protected static void SetAuditPackageF1(int value) {
		record("SetAuditPackageF1", value);
	}

	@Implementation
	protected static void SetAuditPackageF2(int value) {
		record("SetAuditPackageF2", value);
	}

	@Implementation
	protected static void SetAuditPackageG1(int value) {
		record("SetAuditPackageG1", value);
	}

	@Implementation
	protected static void SetAuditPackageG2(int value) {
		record("SetAuditPackageG2", value);
	}

	@Implementation
	protected static void SetAuditPackageH01(int value) {
		record("SetAuditPackageH01", value);
	}

	@Implementation
	protected static void SetAuditPackageH02(int value) {
		record("SetAuditPackageH02", value);
	}

	@Implementation
	protected static void SetAuditPackageH1(int value) {
		record("SetAuditPackageH1", value);
	}

	@Implementation
	protected static void SetAuditPackageH2(int value) {
		record("SetAuditPackageH2", value);
	}

	@Implementation
	protected static void SetAuditPackageI1(int value) {
		record("SetAuditPackageI1", value);
	}

	@Implementation
	protected static void SetAuditPackageI2(int value) {
		record("SetAuditPackageI2", value);
	}

	@Implementation
	protected static void BuySuccess() {
		record("BuySuccess");
	}

	@Implementation
	protected static void BuyFailure() {
		record("BuyFailure");
	}

	@Implementation
	protected static void GetLotteryResult(int result, int level) {
		record("GetLotteryResult", result, level);
	}

	@Implementation
	protected static void GetInfoResult(int result) {
		record("GetInfoResult", result);
	}

	@Implementation
	protected static void GetRedeemResult(int id) {
		record("GetRedeemResult", id);
	}

	@Implementation
	protected static void SetAuditPackage0(int value) {
		record("SetAuditPackage0", value);
	}
}
