/*
 * Request whose parse returns the response JSON unchanged, sent either to the default endpoint or
 * to a given URL.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RawRequest extends BaseRequest<JSONObject> {

	/**
	 * The default URL is fixed when the request is constructed.
	 */
	public RawRequest(RequestParams params) {
		super(BaseRequest.getDefaultUrl(), params);
	}

	public RawRequest(String url, RequestParams params) {

		super(url, params);
	}

	@Override
	public void onFinish(boolean succ, int httpStatusCode) {
		// Do nothing here.
	}

	@Override
	public JSONObject parse(JSONObject json) {
		return parseRaw(json);
	}

	public JSONObject parseRaw(JSONObject json) {
		// The same object comes back, and null passes through as null.
		return json;
	}
}
