/*
 * Runs a web pay flow on top of BasePay. pay defers to BasePay and then to verifyOrder.
 * requestOrder fetches an order URL, pulls the order id from it, saves the order and shows the pay
 * page in a web dialog. The shared webDialogCallback reacts to URLs captured in that dialog. For
 * console games a matching URL triggers a signed notify request, whose reply goes to
 * handleAcResponse; any other URL is fetched and handed to the subclass's handleResult. Both
 * requests fall back to reportLoadFailure on HTTP failure. orderId and mId are shared state read
 * by every result path.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.control.request.UrlRequest;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.control.strategy.web.WebPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.callbacks.PayWebDialogCallback;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class WebPayImpl extends BasePay {

    public WebPayImpl(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        // Each web pay channel uses WebPayStrategy in place of whatever BasePay set up.
        strategy = new WebPayStrategy();
    }

    @Override
    public boolean pay(OrderInfo order, PageCallbacks callback) {
        // When BasePay.pay returns true it has already handled the call, so the order is not
        // verified again.
        if (super.pay(order, callback)) {
            return true;
        }

        verifyOrder(order);
        return true;
    }

    @Override
    protected void requestOrder() {
        // The channel id, as a string, is the only argument used to build the order request
        // parameters.
        RequestParams params = buildParams(String.valueOf(mId));
        new HttpRequest<String>(activity,
                new UrlRequest(params),
                new HttpRequest.Callback<String>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg, String result) {
                        if (success) {
                            // The result is a URL. The order id is the text between "order=" and
                            // the next "&", and it must be set before saveOrder and before any
                            // callback builds a PayResult from orderId.
                            orderId = StringUtils.extractSubstring(result, "order=", "&");
                            saveOrder();
                            // open http web pay page
                            showPayPage(mId, result);
                        } else {
                            // Code 5006 is finished as PayResult.DUPLICATE_ORDER with flags false,
                            // false. Any other failure code only shows the server message.
                            if (code == 5006) {
                                finishPayWithSave(PayResult.DUPLICATE_ORDER, false, false);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).execute(FtnnRes.RStringStr("m4399_rec_on_processing"));
    }

    protected void showPayPage(int channelId, String url) {
        // The two branches differ only in the flag given to FtnnPayWebDialog.newInstance: true for
        // channels in PayCONST.CARD_SET, false for all others.
        if (PayCONST.CARD_SET.contains(channelId)) {
            FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(true, url);
            payWebDialog.setCallback(webDialogCallback);
            payWebDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
        } else {
            FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(false, url);
            payWebDialog.setCallback(webDialogCallback);
            payWebDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
        }
    }

    /**
     * 针对支付流程处理，封装了 WebDialog 的回调。实现了子类通用的处理
     */
    protected PayWebDialogCallback webDialogCallback = new PayWebDialogCallback() {
        @Override
        public void onCaptureUrl(String url) {
            // The notify path is taken only when both hold: the settings mark a console game, and
            // the URL contains "error_togame_return_null". Every other URL is fetched as the
            // online result.
            if (RechargeSettings.getSettings().isConsoleGame()
                    && StringUtils.hasKeyword(url, "error_togame_return_null")) {
                notifyConsoleCapture(url);
            } else {
                openOnlineUrl(url);
            }
        }

        @Override
        public void onResult(int code, String msg) {
            // The dialog's own code and message are passed through unchanged, with an empty string
            // as the last PayResult argument.
            PayResult result = new PayResult(mId, code, msg, orderId, "");
            finishPay(result);
        }

        @Override
        public void onCancel() {
            // The cancelled result is finished first, then the order is cancelled.
            finishPay(PayResult.USER_CANCELLED);
            cancelOrder();
        }
    };

    /**
     * 向支付服务器通知控制台游戏捕获到的结果，并处理返回数据，本方法封装了异步请求。
     *
     * @param captureUrl： WebView 捕获到的 URL
     */
    private void notifyConsoleCapture(final String captureUrl) {
        FtnnLog.v("WebPayImpl, onConsoleCaptureAcDisplayUrl: " + captureUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        String appUserId = OrderInfo.getCurrent().getAppUserId();
        // The order id, a literal "|" and the app user id are passed to the native encoder as one
        // array. The encoded text becomes the sign query parameter after URL encoding.
        String encryptData = SignUtils
                .nativeEncode(new String[]{orderId, "|", appUserId});
        StringBuffer url = new StringBuffer();
        url.append("https://pay-sdk.example/pay/sdk_pay_notify.php?ac=offcall")
                .append("&sign=").append(URLEncode(encryptData));
        // With JsonHttpResponseHandler, onSuccess with a JSONObject runs for a body parsed as a
        // JSON object. The two onFailure overloads cover a JSON error body and a plain-string
        // body, and both report a load failure.
        client.get(url.toString(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
                handleAcResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse + "]");
                reportLoadFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString + "]");
                reportLoadFailure();
            }
        });
    }

    private void openOnlineUrl(final String url) {
        FtnnLog.v("WebPayImpl, onOnlineCaptureAcDisplayUrl: " + url);
        // Fetches the captured URL itself and expects a JSON object. The URL is kept final so the
        // handler can pass it on to handleResult.
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
                // The subclass decides the outcome from both the URL and the JSON.
                handleResult(url, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse + "]");
                reportLoadFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString + "]");
                reportLoadFailure();
            }

        });
    }

    /**
     * 处理活动返回数据
     *
     * @param response：远端处理结果信息
     */
    private void handleAcResponse(JSONObject response) {
        // 5005 is the default. It stays when stat is "success" but sign is absent, or when sign
        // does not decode into exactly three parts.
        int resultCode = 5005;
        if (response == null) {
            resultCode = 7001;
        } else if (!response.isNull("stat")
                && "success".equals(response.optString("stat"))) {
            // The sign is checked only when the call reports success; any other stat, including a
            // missing one, falls to 5004 below.
            if (!response.isNull("sign")) {
                String sign = SignUtils.nativeDecode(response.optString("sign"));
                // Escaping is needed because "|" alone is regex alternation. Example: a decoded
                // sign "a|b|1" splits into three parts, content[2] is "1", and the result is 5003.
                String[] content = sign.split("\\|");
                // 是否取到返回数据
                if ((content != null) && (3 == content.length)) {
                    FtnnLog.v("WebPayImpl: " + content);
                    if ("1".equals(content[2])) {
                        resultCode = 5003;
                    } else {
                        resultCode = 5004;
                    }
                }
            }
        } else {
            resultCode = 5004;
        }

        String msg = getErrorMessage(resultCode);

        PayResult result = new PayResult(mId, resultCode, msg, orderId, null);
        // 5003 is saved with flags false, true. Other codes use true, false only for channels in
        // CARD_SET other than 222. Example: 5004 on channel 222 falls to the last branch.
        if (5003 == resultCode) {
            finishPayWithSave(result, false, true);
        } else if (PayCONST.CARD_SET.contains(mId)
                && mId != 222) {
            finishPayWithSave(result, true, false);
        } else {
            finishPayWithSave(result, false, true);
        }
    }

    /**
     * 加载支付页面失败
     */
    private void reportLoadFailure() {
        // Load failures are finished with code 3003 and its stock message, without the save step.
        PayResult result = new PayResult(mId, 3003, PayResult.codeToMessage(activity, 3003),
                orderId, null);
        finishPay(result);
    }

    /**
     * String URLEncode
     */
    private String URLEncode(String urlString) {
        // UTF-8 is always supported by the JVM, so the catch branch returns the input unencoded
        // only in theory.
        try {
            urlString = URLEncoder.encode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.wtf(e.getMessage());
        }
        return urlString;
    }

    /**
     * 处理支付结果
     *
     * @param url      在线支付包含的带参数的 url
     * @param response 在线支付 ac 接口返回的数据
     */
    protected abstract void handleResult(String url, JSONObject response);
}
