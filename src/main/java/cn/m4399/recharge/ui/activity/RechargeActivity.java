/*
 * Shows the channel grid and turns a clicked channel into a pay implementation from that channel's
 * factory. It runs that implementation on the order SingleOperateCenter.recharge stored. The
 * activity is both the host the pay code shows its fragments in and the page callback. Every
 * fragment and result page therefore replaces the content frame and hides the grid.
 */
package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiPayImpl;
import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.callbacks.PageCallbacks;
import cn.m4399.recharge.model.order.BankOrderInfo;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.provider.ChannelProvider;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值页：列出支付渠道，点选后由渠道的支付工厂为当前订单支付，支付过程与结果页显示在此
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.Host,
        PageCallbacks, AdapterView.OnItemClickListener {
    private GridView channelsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FtnnRes.RLayout("m4399_rec_page_pay_activity"));
        channelsView = (GridView) findViewById(FtnnRes.RId("payment_gridview"));
        // ArrayAdapter with simple_list_item_1 labels each cell with ChannelInfo.toString().
        channelsView.setAdapter(new ArrayAdapter<ChannelInfo>(this,
                android.R.layout.simple_list_item_1, ChannelProvider.getChannels()));
        channelsView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelInfo channel = (ChannelInfo) parent.getItemAtPosition(position);
        // A channel with a bank gets a BankOrderInfo that wraps the current order with that bank;
        // otherwise the current order is paid as it is.
        final OrderInfo order = TextUtils.isEmpty(channel.bank) ? OrderInfo.getCurrent()
                : new BankOrderInfo(OrderInfo.getCurrent(), channel.bank);
        final BasePay pay = ChannelProvider.getFactory(channel).create(this, channel.id);
        // Only the youbi pay implementation waits for a balance query; every other one pays at
        // once.
        if (!(pay instanceof YoubiPayImpl)) {
            pay.pay(order, this);
            return;
        }
        // 游币支付前先查询设备用户的游币余额
        YoubiPayImpl.inquireBalance(this, order.getAppUserId(), "",
                RechargeSettings.getSettings().getGameKey(), 200, new YoubiPayImpl.InquiryCallback() {
                    @Override
                    public void onInquired(boolean success, int code, String msg, String balance) {
                        // Pay follows the query in both branches: on success the returned balance
                        // is stored as the tag, and on failure the tag is reset first.
                        if (success) {
                            YoubiPayImpl.setYoubiTag(balance);
                        } else {
                            YoubiPayImpl.resetYoubiTag();
                        }
                        pay.pay(order, RechargeActivity.this);
                    }
                });
    }

    @Override
    public void showFragment(BaseFragment fragment, int id) {
        // The grid stays hidden afterwards; nothing here shows it again.
        channelsView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(FtnnRes.RId("frag_content"), fragment).commit();
    }

    @Override
    public void showResult(PayResultFragment fragment, int id) {
        // Result pages go through showFragment as well, and showPayResult goes through showResult.
        showFragment(fragment, id);
    }

    @Override
    public void showPayResult(PayResultFragment fragment, int id) {
        showResult(fragment, id);
    }
}
