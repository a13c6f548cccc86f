package cn.m4399.recharge.control.strategy.web;

import cn.m4399.recharge.control.strategy.impl.DefaultStrategy;

/**
 * 网页支付：需要联网
 */
public class WebPayStrategy extends DefaultStrategy {
}
