/*
 * Template for channels whose order response carries the data a subclass needs to start its own
 * payment. pay runs the shared checks and verifyOrder, and requestOrder then saves the returned
 * order and calls startPay. Failures end as a duplicate order or an order-error toast.
 */
package cn.m4399.recharge.control.payimpl.base;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.impl.PlainStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.HttpRequest;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class AbstractPayImpl extends BasePay {

    /**
     * Called only after orderId has been set from the response and saved, with the whole response
     * JSON.
     */
    protected abstract void startPay(JSONObject params);

    public AbstractPayImpl(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        strategy = new PlainStrategy();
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
                new RawRequest(payParams),
                new HttpRequest.Callback<JSONObject>() {
                    @Override
                    public void onResponse(boolean success, int code, String msg,
                            JSONObject data) {
                        if (success) {
                            orderId = data.optString("order");
                            saveOrder();

                            startPay(data);
                        } else {
                            // Code 5006 ends as PayResult.DUPLICATE_ORDER with neither inquiry nor
                            // notify.
                            if (code == 5006) {
                                finishPayWithSave(PayResult.DUPLICATE_ORDER, false, false);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                });
        request.execute(RStringStr("m4399_rec_on_processing"));
    }

    @Override
    protected boolean checkPayable() {
        // Always true, so this class never consults the PlainStrategy assigned in its constructor.
        return true;
    }
}
