/*
 * Holds a request's endpoint URL and parameters. Subclasses supply parse, which turns the JSON
 * response into Type, and the onFinish hook. getDefaultUrl picks one of two api endpoints from the
 * console-game setting.
 */
package cn.m4399.recharge.control.request;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class BaseRequest<Type> {
	protected String url;
	protected RequestParams params;

	/**
	 * Receives the success flag and HTTP status code; each subclass shown ignores it.
	 */
	public abstract void onFinish(boolean succ, int httpStatusCode);
	
	public abstract Type parse(JSONObject json);

	public BaseRequest(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}
	
	/**
	 * Reads the setting on each call, but subclasses resolve it once in their constructors. For
	 * example, a console game gets the offapi endpoint.
	 */
	public final static String getDefaultUrl() {
		return RechargeSettings.getSettings().isConsoleGame() ?
				"https://m.recharge.example/pay/sdk_pay_notify.php?ac=offapi" : "https://m.recharge.example/pay/sdk_pay_notify.php?ac=api";
	}

}
