/*
 * Request to the default endpoint whose parse extracts the "url" string from the response.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UrlRequest extends BaseRequest<String> {

	public UrlRequest(RequestParams params) {
		super(BaseRequest.getDefaultUrl(), params);
	}

	@Override
	public void onFinish(boolean succ, int httpStatusCode) {
		// Do nothing here.
	}

	@Override
	public String parse(JSONObject json) {
		return parseUrl(json);
	}

	public String parseUrl(JSONObject json) {
		// A null response gives null, and a missing "url" key gives optString's empty string.
		return json == null ? null : json.optString("url");
	}
}
