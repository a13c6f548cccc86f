/*
 * Opens the pay URL in a web dialog created with flag false, and turns the JSON fetched for a
 * captured URL into a final PayResult. WebPayImpl does the order request and owns the dialog
 * callback. Its online-capture path calls handleResult here. The nested factory builds one
 * instance per activity and channel id.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import cn.m4399.recharge.control.payimpl.base.BasePay;

import org.json.JSONObject;

public class NormalWebPay extends WebPayImpl {

    public NormalWebPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    public void showPayPage(int channelId, String url) {
        FtnnLog.v("Will open url: " + url);
        FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(false, url);
        payWebDialog.setCallback(webDialogCallback);
        payWebDialog.show(
                activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void handleResult(final String url, final JSONObject response) {
        // A captured URL containing "msg=" counts as a failure even if the response reports
        // success. It blocks the 9000 branch and selects the last branch.
        boolean shouldWarnFail = StringUtils.hasKeyword(url, "msg=");
        // A null response is reported as 7001 and saved with flags false, true.
        if (null == response) {
            String message = getErrorMessage(7001);
            finishPayWithSave(
                    new PayResult(mId, 7001,
                            message,
                            orderId,
                            null), false, true);
        } else if (response.optString("stat")
                .equals("success") && response.optString("order_stat")
                .equals("1") && !shouldWarnFail) {
            // Success needs both stat "success" and order_stat "1". This is the only path here
            // that passes true, false to finishPayWithSave.
            String message = getErrorMessage(9000);
            finishPayWithSave(
                    new PayResult(mId, 9000, message, orderId,
                            null), true, false);
        } else if (shouldWarnFail) {
            // Uses the server's own msg text when present. A missing or JSON-null msg falls back
            // to the stock text for code 7001.
            String message = response.has("msg")
                    && !response.isNull("msg") ? response.optString("msg")
                    : getErrorMessage(7001);
            finishPayWithSave(
                    new PayResult(mId, 7001, message, orderId, null), false, true);
        }
    }

    /**
     * {@link NormalWebPay} 实例工厂
     */
    public static class NormalWebPayFactory implements PayFactory {

        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new NormalWebPay(activity, channelId);
        }
    }
}
