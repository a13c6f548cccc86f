/*
 * Runs WeChat payment through an external in-app-billing module. pay runs the shared checks and
 * confirms that WeChat and a recent enough module are installed. verifyOrder then leads to
 * requestOrder, which saves the server order and passes its signing fields to startIabPay.
 * startIabPay sets up the IabHelper, checks channel support and launches the purchase flow with
 * this object as listener, and onPurchaseFinished turns the module's answer into a paid, cancelled
 * or failed result.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.iab.billing.ApkDownloader;
import cn.m4399.iab.billing.IabCallbacks;
import cn.m4399.iab.billing.IabHelper;
import cn.m4399.iab.billing.IabResult;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.impl.DefaultStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.HttpRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WxPayImpl extends BasePay implements IabCallbacks.OnPurchaseFinishedListener, IabCallbacks.OnUpgradeFinishedListener {
    private final String TAG = "WxPayImpl";
    /**
     * Built from the application context in the constructor and set to null by release, which
     * makes a second release call do nothing.
     */
    private IabHelper iabHelper = null;

    public static class WxPayFactory implements PayFactory {
        @Override
        public BasePay create(FragmentActivity activity, int id) {
            return new WxPayImpl(activity, id);
        }
    }

    public WxPayImpl(FragmentActivity activity, int payChannel) {
        super(activity, payChannel);

        strategy = new DefaultStrategy();

        iabHelper = new IabHelper(activity.getApplicationContext());
    }

    @Override
    public boolean pay(OrderInfo params, PageCallbacks callbacks) {
        // super.pay returns false only when the channel is available and checkPayable passed, so
        // only then is the module checked and the order verified; this method returns true in
        // every case.
        if (!super.pay(params, callbacks)) {
            if (checkIabInstalled()) {
                verifyOrder(params);
            }
        }

        return true;
    }

    @Override
    protected void requestOrder() {
        RequestParams payParams = buildParams(String.valueOf(mId));
        HttpRequest<JSONObject> request = new HttpRequest<JSONObject>(activity,
                new RawRequest(payParams), new HttpRequest.Callback<JSONObject>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg,
                            JSONObject data) {
                        if (success) {
                            // Stored before startIabPay so that buildIabBundle, cancelOrder and
                            // the final PayResult all use this order number; saveOrder records it
                            // locally first.
                            orderId = data.optString("order");
                            saveOrder();

                            startIabPay(data);
                        } else {
                            // Code 4002 ends as PayResult.DUPLICATE_ORDER through plain finishPay;
                            // any other failure only shows the order-error toast.
                            if (code == 4002) {
                                finishPay(PayResult.DUPLICATE_ORDER);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                });
        request.execute(RStringStr("m4399_rec_on_processing"));
    }

    /**
     * 检测当前Iab模块是否符合要求
     *
     * @return Iab模块可用时返回 true；未安装微信或Iab模块版本过时（此时开始更新）则返回 false
     */
    public boolean checkIabInstalled() {
        // Checks run in order: with no WeChat a long toast is shown and false returned; with an
        // outdated module a download starts with this object as its upgrade listener and false is
        // also returned, so the current payment stops either way.
        int iabMinVersion = RechargeSettings.getSettings().getIabMinVersion();
        ApkDownloader downloader = new ApkDownloader(activity,
                iabMinVersion, RechargeSettings.getSettings().getIabDownloadUrl());
        // 如果没安装微信则不需要更新
        if (!downloader.isWechatInstalled()) {
            Toast.makeText(activity,
                    FtnnRes.RString("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
            return false;
            // 安装的Iab插件版本过时
        } else if (!downloader.isVersionMatched()) {
            downloader.start(this);
            return false;
        }

        return true;
    }

    @Override
    public void onUpgradeFinished(IabResult result) {
        // Only logs, and toasts on failure; neither branch calls verifyOrder again, so the payment
        // is not resumed from here.
        if (result.getCode() != IabResult.BILLING_RESPONSE_RESULT_OK) {
            FtnnLog.v("Update iab module failed: " + result.getMessage());

            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            FtnnLog.v("Update iab module success: " + result.getMessage());
        }
    }

    protected void startIabPay(final JSONObject data) {
        iabHelper.setup(new IabCallbacks.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                FtnnLog.v(result.toString());

                // Preset with code 6002, this channel and the saved orderId; each failure branch
                // below only swaps in its own message before finishPay.
                PayResult payResult = new PayResult(mId, 6002,
                        FtnnRes.RStringStr("m4399_rec_wx_pay_failed"), orderId, null);
                if (result.isSuccess()) {
                    FtnnLog.v("Start IabService success.");

                    // Support is queried for this channel id, as a string, only after setup
                    // succeeded.
                    if (iabHelper.isBillingSupported(String.valueOf(mId))
                            .isSuccess()) {
                        FtnnLog.v("If Iab support this channel? YES");

                        // Launch purchase flow
                        iabHelper.launchPurchaseFlow(activity, buildIabBundle(data),
                                WxPayImpl.this);
                        FtnnLog.v("Launch purchasing flow and waiting for result...");
                    } else {
                        payResult.setMsg(
                                RStringStr("m4399_rec_iab_support_error"));
                        finishPay(payResult);
                    }
                } else {
                    payResult.setMsg(
                            FtnnRes.RStringStr("m4399_rec_wx_pay_failed_start_error"));
                    finishPay(payResult);
                }
            }
        });
    }

    @Override
    public void onPurchaseFinished(IabResult result) {
        FtnnLog.v("^^^^^^^^^^^^^^^^^^^^^^^^");
        PayResult payResult;
        int code = result.getCode();
        // Three outcomes: OK becomes code 9000 and finishes with inquiry on and notify off; -2
        // removes the locally saved order and finishes as PayResult.USER_CANCELLED; anything else
        // becomes 6002 with the module's message, or a default text when empty, plus the warm
        // tips.
        if (code == IabResult.BILLING_RESPONSE_RESULT_OK) {
            payResult = new PayResult(mId, 9000,
                    result.getMessage(), orderId, null);
            finishPayWithSave(payResult, true, false);
        } else if (code == -2) {
            // 取消微信支付订单
            cancelOrder();
            finishPay(PayResult.USER_CANCELLED);
        } else {
            // 微信支付失败
            String msg = result.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = FtnnRes.RStringStr("m4399_rec_wx_pay_failed");
            }
            String warmTips = RStringStr("m4399_rec_wx_pay_failed_warmtips");

            payResult = new PayResult(mId, 6002, msg,
                    orderId, warmTips);
            finishPay(payResult);
        }
    }

    private Bundle buildIabBundle(JSONObject data) {
        // Server fields are copied as strings, a missing key giving an empty string and a missing
        // timestamp giving "0"; channel and order come from this instance, money and subject from
        // the bound orderInfo.
        Bundle purchaseBundle = new Bundle();
        // 所选支付渠道
        purchaseBundle.putString("channel", String.valueOf(mId));
        purchaseBundle.putString("sign", data.optString("sign", ""));
        purchaseBundle.putString("timestamp", String.valueOf(data.optLong("timestamp", 0)));
        purchaseBundle.putString("partnerid", data.optString(
                "partnerid", ""));
        purchaseBundle.putString("noncestr", data.optString("noncestr", ""));
        purchaseBundle.putString("order", orderId);
        purchaseBundle.putString("prepayid", data.optString("prepayid", ""));
        purchaseBundle.putString("package", data.optString("package", ""));
        purchaseBundle.putString("appid", data.optString("appid", ""));

        purchaseBundle.putString("money", orderInfo.getMoney());
        try {
            // The subject is URL-encoded as UTF-8; if encoding threw, the product key would just
            // be absent from the bundle.
            purchaseBundle.putString("product", URLEncoder.encode(orderInfo.getSubject(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Signing comes after every field has been put, so it sees the finished bundle.
        SdkSecurity.signPurchase(purchaseBundle);

        return purchaseBundle;
    }

    @Override
    public void release() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

}
