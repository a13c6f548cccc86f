package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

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
        channelsView.setAdapter(new ArrayAdapter<ChannelInfo>(this,
                android.R.layout.simple_list_item_1, ChannelProvider.getChannels()));
        channelsView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelInfo channel = (ChannelInfo) parent.getItemAtPosition(position);
        OrderInfo order = TextUtils.isEmpty(channel.bank) ? OrderInfo.getCurrent()
                : new BankOrderInfo(OrderInfo.getCurrent(), channel.bank);
        ChannelProvider.getFactory(channel).create(this, channel.id).pay(order, this);
    }

    @Override
    public void showFragment(BaseFragment fragment, int id) {
        channelsView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(FtnnRes.RId("frag_content"), fragment).commit();
    }

    @Override
    public void showResult(PayResultFragment fragment, int id) {
        showFragment(fragment, id);
    }

    @Override
    public void showPayResult(PayResultFragment fragment, int id) {
        showResult(fragment, id);
    }
}
