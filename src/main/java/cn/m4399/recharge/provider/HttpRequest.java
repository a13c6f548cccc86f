/*
 * Posts a request's URL and parameters through one AsyncHttpClient shared by all instances and
 * turns the outcome into a single Callback.onResponse. Both paths first call request.onFinish with
 * the HTTP status. finish then closes the progress dialog, when one was shown, before the callback
 * runs.
 */
package cn.m4399.recharge.provider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.m4399.recharge.control.request.BaseRequest;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 向请求的地址提交其参数，读取 {"code":…, "message":…, "result":{…}}(code 200 为成功)，
 * 在主线程以解析后的 result 回调
 */
public class HttpRequest<T> {

    public static interface Callback<T> {
        public void onResponse(boolean success, int code, String msg, T data);
    }

    private static final AsyncHttpClient client = new AsyncHttpClient();

    private final Context context;
    private final BaseRequest<T> request;
    private final Callback<T> callback;

    public HttpRequest(Context context, BaseRequest<T> request, Callback<T> callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public void execute(String progressMsg) {
        // 200 is the code passed back on success.
        executeFor(200, progressMsg);
    }

    /**
     * @param code 成功时回调的结果码，供调用方区分请求
     * @param progressMsg 给出 Activity 时请求中显示的进度信息
     */
    public void executeFor(final int code, String progressMsg) {
        // A progress dialog is shown only for an Activity; any other context runs without one.
        final ProgressDialog dialog = context instanceof Activity
                ? ProgressDialog.show(context, null, progressMsg) : null;
        client.post(context, request.getUrl(), request.getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                request.onFinish(true, statusCode);
                int serverCode = response.optInt("code");
                boolean success = serverCode == 200;
                // On success the caller's code replaces 200, and only then is the result parsed.
                // Otherwise the server's code comes back with null data, e.g.
                // {"code":500,"message":"busy"} gives (false, 500, "busy", null). A missing code
                // reads as 0 and counts as failure.
                finish(dialog, success, success ? code : serverCode, response.optString("message"),
                        success ? request.parse(response.optJSONObject("result")) : null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                fail(dialog, statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                fail(dialog, statusCode, throwable);
            }
        });
    }

    private void fail(ProgressDialog dialog, int statusCode, Throwable throwable) {
        FtnnLog.e("Request %s failed: %s", request.getUrl(), throwable);
        request.onFinish(false, statusCode);
        // A failure reports the HTTP status as the code and the throwable's text as the message.
        finish(dialog, false, statusCode, String.valueOf(throwable), null);
    }

    private void finish(ProgressDialog dialog, boolean success, int code, String msg, T data) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onResponse(success, code, msg, data);
    }
}
