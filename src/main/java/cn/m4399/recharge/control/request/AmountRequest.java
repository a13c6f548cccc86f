/*
 * Asks the amount endpoint for the account's balance. parse returns the available amount as a
 * string from the nested "amount" object, and onFinish does nothing.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AmountRequest extends BaseRequest<String> {

	public AmountRequest(RequestParams params) {
		super("https://m.recharge.example/pay/sdk_pay_notify.php?ac=amount", params);
	}
	
	@Override
	public void onFinish(boolean succ, int httpStatusCode) {
		// Do nothing here.
	}

	@Override
	public String parse(JSONObject json) {
		return parseAmount(json);
	}

	public String parseAmount(JSONObject json) {
		// json must not be null. {"amount":{"u_avallable_amount":"12.50"}} gives "12.50", while {}
		// or a missing field gives "0.00".
		String currentMoney = "0.00";
		JSONObject amount = json.optJSONObject("amount");
		if (amount != null) {
			currentMoney = amount.optString("u_avallable_amount", "0.00");
		}
		return currentMoney;
	}

}
