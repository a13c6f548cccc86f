/*
 * Checks only for a connected network; the order and channel id are ignored. With no active
 * network, or one that is not connected, it shows the no-network toast and returns false;
 * otherwise it returns true.
 */
package cn.m4399.recharge.control.strategy.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.ui.widget.Toaster;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 需要联网：无网络时提示
 */
public class DefaultStrategy implements PayStrategy {

    @Override
    public boolean check(FragmentActivity activity, OrderInfo order, int channelId) {
        NetworkInfo network = ((ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Toaster.show(activity, FtnnRes.RString("m4399_rec_result_no_network"), 2000);
            return false;
        }
        return true;
    }
}
