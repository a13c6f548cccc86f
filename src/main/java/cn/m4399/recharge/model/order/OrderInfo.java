/*
 * One recharge order as entered. The constructor gives each new order a random UUID mark, while
 * the copy constructor, used by copy and by subclasses such as BankOrderInfo, keeps the mark of
 * the order it copies. A single static current order is shared across the process.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

import java.util.UUID;

/**
 * 一次充值的订单信息：金额(元)、商品、下单用户，及区分订单的标记
 */
public class OrderInfo {
    /**
     * Null until setCurrent is called; each setCurrent replaces it.
     */
    private static OrderInfo current;

    private final String money;
    private final String subject;
    private final String appUserId;
    private final String mark;

    public OrderInfo(String money, String subject, String appUserId) {
        this.money = money;
        this.subject = subject;
        this.appUserId = appUserId;
        this.mark = UUID.randomUUID().toString();
    }

    protected OrderInfo(OrderInfo other) {
        money = other.money;
        subject = other.subject;
        appUserId = other.appUserId;
        mark = other.mark;
    }

    /** 当前充值的订单 */
    public static OrderInfo getCurrent() {
        return current;
    }

    public static void setCurrent(OrderInfo order) {
        current = order;
    }

    public OrderInfo copy() {
        return new OrderInfo(this);
    }

    /** 计费金额，不足一元按一元计 */
    public int getChargeAmount() {
        // Rounds any fraction up, e.g. "0.5" gives 1 and "6.01" gives 7; text that is not a number
        // throws NumberFormatException.
        return (int) Math.ceil(Double.parseDouble(money));
    }

    public OrderRecord buildRecord(int channelId, String orderId) {
        // A new record always starts as PROCESSING.
        return new OrderRecord(channelId, orderId, money, subject, appUserId, OrderStatus.PROCESSING);
    }

    public RechargeOrder toRechargeOrder(int channelId, String orderId) {
        return new RechargeOrder(channelId, orderId, money, subject);
    }

    /** 单机充值不带附加数据 */
    public String getExtra() {
        return "";
    }

    public String getMark() {
        return mark;
    }

    public String getMoney() {
        return money;
    }

    public String getSubject() {
        return subject;
    }

    public String getAppUserId() {
        return appUserId;
    }
}
