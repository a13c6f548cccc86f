/*
 * Bank-card payment that reuses the superclass order flow and only adds the chosen bank code to
 * the order request. BasePay.pay calls bindOrder before any request is built, so payBank is
 * already set from the bound order when buildParams reads it.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.model.order.BankOrderInfo;
import cn.m4399.recharge.model.order.OrderInfo;
import com.loopj.android.http.RequestParams;

public class BankPayImpl extends StandardPayImpl {
    /** 银行代码 */
    private String payBank;

    public static class BankPayFactory implements PayFactory {

        @Override
        public BasePay create(FragmentActivity activity, int id) {
            return new BankPayImpl(activity, id);
        }
    }

    public BankPayImpl(FragmentActivity activity, int id) {
        super(activity, id);
    }

    /**
     * 获取银行卡订单请求参数
     *
     * @param id 支付渠道的ID
     * @return 订单请求参数
     */
    @Override
    protected RequestParams buildParams(String id) {
        RequestParams params = super.buildParams(id);
        params.put("pay_bank", payBank);

        return params;
    }

    @Override
    protected void bindOrder(OrderInfo orderInfo) {
        super.bindOrder(orderInfo);

        // The cast requires every order bound here to be a BankOrderInfo; any other OrderInfo
        // subtype throws ClassCastException.
        payBank = ((BankOrderInfo) orderInfo).getBankCode();
    }
}
