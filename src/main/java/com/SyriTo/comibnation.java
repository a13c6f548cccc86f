/*
 * Listener for a Unicom payment result. It logs the pay code and price, then reports success or
 * failure through SDKControler.
 */
package com.SyriTo;

import android.app.Activity;
import android.util.Log;

import com.unicom.dcLoader.Utils;

// 沃商店支付结果
public class comibnation implements Utils.UnipayPayResultListener {
	private String price;
	private String paycode;

	public comibnation(Activity activity, String price, String paycode, String custom) {
		this.price = price;
		this.paycode = paycode;
	}

	@Override
	public void onPayResult(boolean paid) {
		Log.e("*** comibnation", "paycode=" + paycode + " price=" + price + " paid=" + paid);
		if (paid) {
			SDKControler.buySuccess();
		} else {
			SDKControler.buyFailed();
		}
	}
}
