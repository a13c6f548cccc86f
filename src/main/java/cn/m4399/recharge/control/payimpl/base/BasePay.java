/*
 * Shared base for one payment channel, holding the page, the channel info and the bound order, and
 * driving the flow every channel follows. pay binds the order and checks the channel. verifyOrder
 * may sign and verify the order's extra data, then calls the channel's requestOrder. finishPay or
 * finishPayWithSave close the flow by resetting the session, showing the result page or closing
 * the activity, and telling RechargeCenter's listener. orderInfo and payCallbacks are set by pay,
 * so the finish methods expect pay to have run; onPayError sets payCallbacks itself.
 */
package cn.m4399.recharge.control.payimpl.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.control.payimpl.params.ParamsBuilder;
import cn.m4399.recharge.control.strategy.impl.PayStrategy;
import cn.m4399.recharge.model.AmountLimit;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.callbacks.ResultCallback;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.provider.ChannelProvider;
import cn.m4399.recharge.provider.PaySession;
import cn.m4399.recharge.provider.SignedRequest;
import cn.m4399.recharge.provider.order.OrderProvider;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.PayDialog;
import cn.m4399.recharge.ui.widget.Toaster;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public abstract class BasePay {

    public static interface PayFactory {
        public BasePay create(FragmentActivity activity, int id);
    }

    protected FragmentActivity activity;
    /**
     * Assigned by subclass constructors and read by the default checkPayable.
     */
    protected PayStrategy strategy;

    /** 支付渠道ID */
    protected int mId;
    /**
     * Order number from the server, read by saveOrder, cancelOrder and the finish methods.
     */
    protected String orderId;
    /**
     * Set by bindOrder from the order passed to pay.
     */
    protected OrderInfo orderInfo;
    protected ChannelInfo channelInfo;

    protected PageCallbacks payCallbacks;

    public static String RStringStr(String resName) {
        return FtnnRes.RStringStr(resName);
    }

    /**
     * 申明某个支付渠道的工作
     *
     * @param activity 交易页
     * @param channelId 对应的支付渠道 ID
     */
    public BasePay(FragmentActivity activity, int channelId) {
        this.activity = activity;
        this.mId = channelId;
        // Looked up once here from the channel id; pay, getMinAmount and getMaxAmount read it
        // later.
        this.channelInfo = ChannelProvider.getChannel(mId);
    }

    /**
     * 检测当前UI环境下的环境、设备支撑是否满足当前支付渠道
     *
     * @return true: 支持，可进行后续的支付请求；false: 环境不支持
     */
    protected boolean checkPayable() {
        return strategy.check(activity, orderInfo, mId);
    }

    protected void release() {
    }

    protected void showErrorDialog(String msg) {
        String warn = String.format(RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));
        PayDialog dialog = new PayDialog(activity);
        dialog.setTitle(warn);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void onPayError(String msg, PageCallbacks callbacks) {
        // Uses the fixed channel id 68 and code 5007 rather than mId; payCallbacks is replaced
        // first because showResultPage reads it.
        PayResult result = new PayResult(68,
                5007, msg, null, null);

        payCallbacks = callbacks;
        showResultPage(result);
    }

    /**
     * 充值流程入口，验证订单，根据环境做差异化的充值流程调整
     *
     * @param params 订单详细
     * @param callbacks 执行支付的UI页面
     * @return 充值成功、失败、发生错误或是用户取消，都需要关闭当前支付页面，置为 true；<br>
     *         其余情况置为 false 即可。
     */
    public boolean pay(OrderInfo params, PageCallbacks callbacks) {
        // Binding comes first so that checkPayable and later requests see this order.
        bindOrder(params);

        payCallbacks = callbacks;

        // 显示支付过程中发生的不被当前支付环境所支持的异常
        if (channelInfo.isUnavailable()) {
            showErrorDialog(channelInfo.detail.notice);
        } else if (checkPayable()) {
            // false is returned only when the channel is available and checkPayable passes,
            // telling subclasses to go on; an unavailable channel shows its notice, and a failed
            // check returns true without a dialog from here.
            return false;
        }

        return true; // 指定充值不可用时，须关闭充值页
    }

    /**
     * 获取某个渠道的最低消费金额
     *
     * @return 最低消费金额(元)
     */
    public final int getMinAmount() {
        // Example with excess allowed: a fixed limit with minimum 10 gives 30 for a charge of 30
        // and 10 for a charge of 5. Without excess the charge amount is returned only if the limit
        // accepts it, otherwise -1.
        boolean isAllowOverrun = RechargeSettings.getSettings()
                .isSupportExcess();
        int minAmountCharged = OrderInfo.getCurrent().getChargeAmount();
        AmountLimit limit = new AmountLimit(channelInfo.detail.limit);

        int minAmount = limit.getMin();
        // 允许超额支付?
        if (isAllowOverrun) {
            if (limit.isFixed()) { // 固定金额不变
                minAmount = (minAmount > minAmountCharged) ? minAmount
                        : minAmountCharged;
            } else { // 变动时有个最小值的限制
                minAmount = limit.getMinFor(minAmountCharged);
            }
        } else { // 不允许超额，总数==计费点
            minAmount = limit.isValid(minAmountCharged) ? minAmountCharged : -1;
        }
        return minAmount;
    }

    /**
     * 获取某个渠道的最高充值金额
     *
     * @return 最高充值金额(元)
     */
    public final int getMaxAmount() {
        boolean isAllowOverrun = RechargeSettings.getSettings()
                .isSupportExcess();
        // Mirrors getMinAmount: a fixed limit keeps its maximum, a variable one asks getMaxFor,
        // and without excess the charge amount or -1 is returned.
        int amount = OrderInfo.getCurrent().getChargeAmount();
        AmountLimit limit = new AmountLimit(channelInfo.detail.limit);

        int maxAmount = limit.getMax();
        // 允许超额支付?
        if (isAllowOverrun) {
            if (limit.isFixed()) { // 固定金额不变
                maxAmount = maxAmount;
            } else {
                maxAmount = limit.getMaxFor(amount);
            }
        } else { // 不允许超额，总数==计费点
            maxAmount = limit.isValid(amount) ? amount : -1;
        }
        return maxAmount;
    }

    /**
     * 保存订单
     */
    protected void saveOrder() {
        // Built from the bound order, the channel id and the current orderId, so orderId must be
        // set before this call.
        OrderRecord orderRecord = orderInfo.buildRecord(mId, orderId);
        OrderProvider.getInstance().save(orderRecord);
    }

    /**
     * 取消订单
     */
    protected void cancelOrder() {
        OrderProvider.getInstance().remove(orderId);
    }

    /**
     * 绑定订单
     *
     * @param info 公共订单信息
     */
    protected void bindOrder(OrderInfo info) {
        orderInfo = info.copy();
    }

    /**
     * 服务端验证
     */
    protected void verifyOrder(OrderInfo params) {
        String extra = params.getExtra();
        // Without extra data no signature is needed and the order is requested directly.
        if (TextUtils.isEmpty(extra)) {
            requestOrder();
            return;
        }

        // One timestamp string feeds both the signature and the time parameter, so the two match.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String sign = StringUtils.generateSign(params.getMark(),
                extra, timeStamp, RechargeSettings.getSettings().getGameKey());

        RequestParams requestParams = new RequestParams();
        requestParams.add("mark", params.getMark());
        requestParams.add("extra", extra);
        requestParams.add("time", timeStamp);
        requestParams.add("gamekey", RechargeSettings.getSettings().getGameKey());

        // "sign" 最后组装
        requestParams.add("sign", sign);
        SignedRequest<JSONObject> request = new SignedRequest<JSONObject>(activity,
                requestParams, new SignedRequest.Callback<JSONObject>() {
                    @Override
                    public void onVerified(boolean success, int code, String msg, JSONObject data) {
                        if (success) {
                            requestOrder();
                        } else {
                            // Code 5007 shows the error on a result page through callbacks that
                            // ignore showFragment and forward showResult to the activity, which
                            // must implement BaseFragment.Host; any other failure shows the
                            // no-network toast.
                            if (code == 5007) {
                                onPayError(msg, new PageCallbacks() {
                                    @Override
                                    public void showFragment(BaseFragment fragment, int id) {
                                        // 仅显示错误，不切换页面
                                    }

                                    @Override
                                    public void showResult(PayResultFragment fragment, int id) {
                                        ((BaseFragment.Host) activity).showPayResult(fragment, id);
                                    }

                                });
                            } else {
                                Toaster.show(activity, FtnnRes.RString(
                                        "m4399_rec_result_no_network"), 2000);
                            }
                        }
                    }
                });
        request.submit(RStringStr("m4399_rec_on_processing"));
    }

    /**
     * 请求订单
     */
    protected abstract void requestOrder();

    protected RequestParams buildParams(String id) {
        return ParamsBuilder.build(id, orderInfo);
    }

    public void showOrderError(String msg) {
        // Example: msg "timeout" gives the base text followed by （timeout） in full-width brackets;
        // an empty msg shows the base text only.
        String warn = RStringStr("m4399_rec_result_order_error");
        warn = StringUtils.isEmpty(msg) ? warn : warn
                + String.format("（%1$s）", msg);
        Toaster.show(activity, warn, 2000);
    }

    public void finishPay(PayResult result) {
        // The session reset and result handling happen before the game's listener is told; success
        // follows result.isPaid().
        handleResult(result);
        // 通知游戏充值结果
        boolean success = result.isPaid();
        RechargeOrder order = orderInfo.toRechargeOrder(mId, orderId);
        RechargeCenter.getPayFinishedListener().onPayFinished(success,
                result.getCode(), result.getMsg(), order);
    }

    public void finishPayWithSave(PayResult result, boolean inquiry,
            boolean notify) {
        // Non-console games ignore inquiry and notify and finish as in finishPay. Console games
        // replace a paid result's message with the text for 5003, hand the record to
        // InquiryDispatcher as requested, and call release.
        if (!RechargeSettings.getSettings().isConsoleGame()) {
            finishPay(result);
        } else { // 需要保存订单记录
            boolean success = result.isPaid();
            if (success) {
                result.setMsg(
                        getErrorMessage(5003));
            }

            handleResult(result);
            RechargeOrder order = orderInfo.toRechargeOrder(mId, orderId);

            OrderRecord record = orderInfo.buildRecord(mId, orderId);

            // 通知游戏充值结果
            RechargeCenter.getPayFinishedListener().onPayFinished(success,
                    result.getCode(), result.getMsg(), order);

            if (inquiry) {
                InquiryDispatcher.offerInquiry(record);
            }
            if (notify) {
                // Example: code 9000 stores state 1 on the record, code 6002 stores state 2.
                boolean paid = (result.getCode() == 5003)
                        || (result.getCode() == 9000);
                record.setState(paid ? 1 : 2);
                InquiryDispatcher.offerNotify(record);
            }

            release();
        }
    }

    /**
     * 显示倒计时页面后再进入交易结果页
     */
    public void showSmsTimer() {
        // The timer page gets the order number as porder; its result picks the path: 5003 or 9000
        // queue a notification, anything else queues an inquiry.
        Bundle smsTimerParams = new Bundle();
        smsTimerParams.putString("porder", orderId);
        SmsTimerFragment smsTimerFra = new SmsTimerFragment();
        smsTimerFra.setArguments(smsTimerParams);
        smsTimerFra.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(PayResult result) {
                boolean success = (result.getCode() == 5003)
                        || (result.getCode() == 9000);
                if (success) {
                    finishPayWithSave(result, false, true);
                } else {
                    finishPayWithSave(result, true, false);
                }
            }
        });
        payCallbacks.showFragment(smsTimerFra, mId);
    }

    /**
     * 充值结束关闭充值页面，清空session，返回游戏继续
     *
     * @param result 充值结果
     */
    private void handleResult(PayResult result) {
        // 1.清空session
        PaySession.reset(true);

        // 2.保存充值结果
        persistResult(result);

        // 3.返回游戏继续
        if (result.getCode() == 6001) {
            // Code 6001 closes the activity without a result page; every other code goes to
            // showResultPage.
            activity.finish();
        } else {
            showResultPage(result);
        }
    }

    private void showResultPage(PayResult result) {
        Bundle resultParams = new Bundle();
        resultParams.putParcelable("pay_result", result);
        PayResultFragment resultFra = new PayResultFragment();
        resultFra.setArguments(resultParams);

        payCallbacks.showResult(resultFra, mId);
    }

    public void persistResult(PayResult result) {
        // Only paid results store their id and raise the pay count.
        if (result.isPaid()) {
            PaySession.saveResultId(result.getId());

            // 记入充值次数
            PaySession.increasePayCount();
        }
    }

    public String getErrorMessage(int code) {
        return PayResult.codeToMessage(activity, code);
    }
}
