/*
 * An implementation may show its own message before returning false, as DefaultStrategy does.
 */
package cn.m4399.recharge.control.strategy.impl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.OrderInfo;

/**
 * 支付前检测当前环境是否支持该渠道
 */
public interface PayStrategy {
    public boolean check(FragmentActivity activity, OrderInfo order, int channelId);
}
