/*
 * Runs a web pay flow that first checks that the app in wechatPackage is installed and can open
 * its URI scheme. A toast is shown when it is missing. requestOrder also checks the channel state,
 * then asks for a JSON order holding "order" and "url". showPayPage opens that URL with this
 * class's own webDialogCallback, which replaces the parent's behaviour. Any URL capture, result or
 * cancel in the dialog ends the payment with a saved PayResult carrying the channel hint.
 * handleResult is left empty because captured URLs never reach the parent's online path here.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.web.WebPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.callbacks.PayWebDialogCallback;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.HttpRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.List;

import org.json.JSONObject;

public class WechatWebPay extends WebPayImpl {

    /**
     * Package name looked up in PackageManager to decide whether the app is installed.
     */
    private final String wechatPackage = "com.tencent.mm";

    public WechatWebPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        strategy = new WebPayStrategy();
    }

    /**
     * Returns false only when the channel is enabled and checkPayable() returns true. A disabled
     * channel shows its disabledTip and returns true, so requestOrder stops.
     */
    private boolean checkPrerequisites() {
        if (channelInfo.isDisabled()) {
            showErrorDialog(channelInfo.config.disabledTip);
        } else if (checkPayable()) {
            return false;
        }
        return true;
    }

    @Override
    public void requestOrder() {
        if (checkPrerequisites()) {
            return;
        }

        // isWechatInstalled shows its own toast when it fails, so the request is simply skipped
        // here.
        if (!isWechatInstalled()) {
            return;
        }

        RequestParams params = buildParams(String.valueOf(mId));
        new HttpRequest<JSONObject>(activity,
                new RawRequest(params),
                new HttpRequest.Callback<JSONObject>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg, JSONObject result) {
                        if (success) {
                            // RawRequest yields the parsed JSON, so the order id and pay URL are
                            // read as separate fields rather than cut from a URL.
                            orderId = result.optString("order");
                            saveOrder();
                            showPayPage(mId, result.optString("url"));
                        } else {
                            // Here the duplicate-order code is 4002, and it is finished without
                            // the save step.
                            if (4002 == code) {
                                finishPay(PayResult.DUPLICATE_ORDER);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).execute(RStringStr("m4399_rec_on_processing"));
    }

    /**
     * WebDialog 回调
     */
    protected PayWebDialogCallback webDialogCallback = new PayWebDialogCallback() {
        @Override
        public void onCaptureUrl(String url) {
            // Any captured URL is treated as "order in process" (code 9001) and saved with flags
            // true, false. The URL itself is not inspected.
            PayResult result = new PayResult(mId, 9001,
                    RStringStr("m4399_rec_result_order_on_process"),
                    orderId, getResultHint());
            finishPayWithSave(result, true, false);
        }

        @Override
        public void onResult(int code, String msg) {
            PayResult result = new PayResult(mId, code, msg, orderId,
                    getResultHint());
            finishPayWithSave(result, false, true);
        }

        @Override
        public void onCancel() {
            // Leaving the page gives code 9002. The order is cancelled before the result is saved
            // with flags false, false.
            PayResult result = new PayResult(mId, 9002,
                    FtnnRes.RStringStr("m4399_rec_result_leave_wap"),
                    orderId, getResultHint());
            cancelOrder();
            finishPayWithSave(result, false, false);
        }
    };

    @Override
    public void showPayPage(int channelId, String url) {
        FtnnPayWebDialog wechatDialog = FtnnPayWebDialog.newInstance(false, url);
        wechatDialog.setCallback(webDialogCallback);
        // Uses the tag "GlassPayWebDialog" and this class's webDialogCallback, not the parent's,
        // because this override reads the subclass field.
        wechatDialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    @Override
    protected void handleResult(final String url, final JSONObject response) {
        // not to do
    }

    /**
     * 检查微信是否已安装且可被调起
     *
     * @return 是否已安装微信
     */
    private boolean isWechatInstalled() {
        // getPackageInfo throws NameNotFoundException when the package is absent. That is handled
        // in the catch block, so the null check below covers only a non-throwing null.
        boolean isInstalled = false;
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(wechatPackage, 0);

            if (packageInfo != null) {
                FtnnLog.i("Wechat app installed: %s, %s, %s", packageInfo.packageName,
                        packageInfo.versionName, packageInfo.versionCode);
                // 检查系统能否跳转到微信
                isInstalled = canHandleWeixinIntent(activity);
                // The app is installed but no activity handles its scheme, so the same install tip
                // is shown as for a missing package.
                if (!isInstalled) {
                    Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"),
                            Toast.LENGTH_LONG).show();
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.d("The package %s inquired not exist", wechatPackage);
            Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
            isInstalled = false;
        }

        return isInstalled;
    }

    @Override
    public boolean pay(OrderInfo order, PageCallbacks callback) {
        // The install check runs after BasePay.pay and before verifyOrder. A missing app still
        // returns true, meaning the call is handled.
        if (super.pay(order, callback)) {
            return true;
        }

        if (!isWechatInstalled()) {
            return true;
        }

        verifyOrder(order);
        return true;
    }

    /**
     * 检测是否可以走微信支付逻辑
     *
     * @param context 上下文
     * @return 检测结果
     */
    private boolean canHandleWeixinIntent(Context context) {
        Intent appIntent = new Intent();
        // A bare scheme URI with no action. Only activities that accept the default category
        // count, because of MATCH_DEFAULT_ONLY.
        appIntent.setData(Uri.parse("weixin://"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * The hint attached to every result here is a localized prefix followed by the channel
     * config's hint text.
     */
    private String getResultHint() {
        return RStringStr("m4399_rec_sms_hint_prefix")
                + channelInfo.config.hint;
    }

    public static class WechatPayFactory implements PayFactory {

        @Override
        public BasePay create(FragmentActivity activity, int channelId) {
            return new WechatWebPay(activity, channelId);
        }
    }
}
