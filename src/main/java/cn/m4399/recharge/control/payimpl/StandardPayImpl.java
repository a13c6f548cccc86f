/*
 * Pay flow for channels paid outside the app: startPay ignores the order parameters and only calls
 * showSmsTimer from AbstractPayImpl.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.base.AbstractPayImpl;

import org.json.JSONObject;

/**
 * 下单后由用户在渠道(短信、银行)完成支付：显示倒计时页，结束后订单进入查询
 */
public class StandardPayImpl extends AbstractPayImpl {

    public StandardPayImpl(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    protected void startPay(JSONObject params) {
        showSmsTimer();
    }
}
