/*
 * For channels that need no environment check: check returns true and uses none of its arguments.
 */
package cn.m4399.recharge.control.strategy.impl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.OrderInfo;

/**
 * 不做检测
 */
public class PlainStrategy implements PayStrategy {

    @Override
    public boolean check(FragmentActivity activity, OrderInfo order, int channelId) {
        return true;
    }
}
