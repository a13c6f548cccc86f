/*
 * Sends params to the verify URL through HttpRequest and hands the callback the JSON answer. The
 * request is built at construction and sent by submit.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.control.request.RawRequest;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 由服务端验证签名的请求
 */
public class SignedRequest<T> {

    public static interface Callback<T> {
        public void onVerified(boolean success, int code, String msg, T data);
    }

    private static final String VERIFY_URL = "https://m.recharge.example/pay/sdk_pay_notify.php?ac=verify";

    private final HttpRequest<JSONObject> request;

    public SignedRequest(Context context, RequestParams params, final Callback<T> callback) {
        request = new HttpRequest<JSONObject>(context, new RawRequest(VERIFY_URL, params),
                new HttpRequest.Callback<JSONObject>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(boolean success, int code, String msg, JSONObject data) {
                        // The cast is unchecked, so the data is a JSONObject whatever T says, and
                        // a T of another type fails only where the data is used.
                        callback.onVerified(success, code, msg, (T) data);
                    }
                });
    }

    public void submit(String progressMsg) {
        // The progress text goes to HttpRequest.execute as is.
        request.execute(progressMsg);
    }
}
