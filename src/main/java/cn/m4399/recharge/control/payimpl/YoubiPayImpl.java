/*
 * Pays from the account's youbi balance. pay runs the shared checks, where checkPayable also
 * compares the order money with the balance text cached in the static youbiTag. verifyOrder then
 * leads to requestOrder, which posts the exchange request and maps the reply through
 * handleExchangeResult to finishPayWithSave. inquireBalance fetches the balance separately and
 * hands it to an InquiryCallback, and setYoubiTag and resetYoubiTag let callers change the cached
 * value.
 */
package cn.m4399.recharge.control.payimpl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.control.request.AmountRequest;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.impl.DefaultStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.HttpRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.Toaster;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class YoubiPayImpl extends BasePay {
    /**
     * Static, so every instance shares it: the balance as text, or this placeholder until a value
     * is set or after resetYoubiTag.
     */
    protected static String youbiTag = "UninquiryYoubi";

    /**
     * Receives the success flag, response code, message and the raw response string as the
     * balance.
     */
    public static interface InquiryCallback {
        public void onInquired(boolean success, int code, String msg, String balance);
    }

    public static class YoubiPayFactory implements PayFactory {
        @Override
        public BasePay create(FragmentActivity activity, int id) {
            return new YoubiPayImpl(activity, id);
        }
    }

    public YoubiPayImpl(FragmentActivity activity, int id) {
        super(activity, id);

        strategy = new DefaultStrategy();
    }

    @Override
    protected boolean checkPayable() {
        if (!super.checkPayable()) {
            return false;
        }

        // The balance check runs only after the shared strategy check has passed.
        return hasEnoughYoubi(orderInfo.getMoney());
    }

    /**
     * 检测骏币余额是否充足
     *
     * @param expense 消耗的骏币数量
     * @return 拥有足够骏币则返回 true，否则返回 false
     */
    private boolean hasEnoughYoubi(String expense) {
        // Both values are parsed with a default of 0. Example: cached "50" and expense "60" gives
        // 60 > 50, so a toast shows for 2000 ms and false is returned; an expense equal to the
        // balance passes.
        double youbiCurrent = StringUtils.str2Double(getYoubiTag(), 0);
        if (StringUtils.str2Double(expense, 0) > youbiCurrent) {
            Toaster.show(activity,
                    FtnnRes.RString("m4399_rec_youbi_not_sufficient"), 2000);
            return false;
        }

        return true;
    }

    @Override
    public boolean pay(OrderInfo params, PageCallbacks callbacks) {
        if (!super.pay(params, callbacks)) {
            verifyOrder(params);
        }
        return true;
    }

    @Override
    protected void requestOrder() {
        RequestParams payParams = buildParams(String.valueOf(mId));
        HttpRequest<JSONObject> request = new HttpRequest<JSONObject>(activity,
                new RawRequest("https://m.payhost.example/pay/sdk_pay_notify.php?ac=exchange", payParams),
                new HttpRequest.Callback<JSONObject>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg,
                            JSONObject data) {
                        FtnnLog.d(success + ": " + code + ": " + data);
                        if (success) {
                            handleExchangeResult(data);
                        } else {
                            // Code 5006 ends as PayResult.DUPLICATE_ORDER with neither inquiry nor
                            // notify; other failures only show the order-error toast.
                            if (code == 5006) {
                                finishPayWithSave(PayResult.DUPLICATE_ORDER, false, false);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                });
        request.execute(RStringStr("m4399_rec_exchanging_youbi"));
    }

    private void handleExchangeResult(JSONObject data) {
        String msg;
        int stat;
        // Three outcomes: null data gives 7003 with an empty orderId; order_stat "1" together with
        // stat "success" gives 9000 and the number from ordernum; anything else gives 7002 with
        // the server's msg and the number from order.
        if (data == null) {
            stat = 7003;
            msg = null;

            orderId = "";
        } else if (data.optString("order_stat").equals("1")
                && data.optString("stat").equals("success")) {
            // 兑换成功
            stat = 9000;
            msg = null;

            orderId = data.optString("ordernum");
        } else {
            stat = 7002;
            msg = data.optString("msg", null);

            orderId = data.optString("order");
        }

        // A null message falls back to the text for the status code; a notification is queued only
        // for 9000, and no inquiry is offered for any outcome.
        msg = (msg == null) ? getErrorMessage(stat) : msg;
        finishPayWithSave(new PayResult(mId, stat, msg, orderId, null), false, stat == 9000);
    }

    public static String getYoubiTag() {
        return youbiTag;
    }

    public static void setYoubiTag(String tag) {
        YoubiPayImpl.youbiTag = tag;
    }

    public static void resetYoubiTag() {
        youbiTag = "UninquiryYoubi";
    }

    /**
     * 获取骏币余额
     */
    public static void inquireBalance(Context context, String uid, String token, String gameParams,
            int code, final InquiryCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", gameParams);
        FtnnLog.v("inquiryYoubiImpl params: " + params);

        HttpRequest<String> request = new HttpRequest<String>(context,
                new AmountRequest(params), new HttpRequest.Callback<String>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg,
                            String data) {
                        // callback is called without a null check, so callers must pass one.
                        callback.onInquired(success, code, msg, data);
                    }
                });
        // The outer code argument goes to executeFor; inside the callback, code is the response
        // code, which shadows it.
        request.executeFor(code, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }

}
