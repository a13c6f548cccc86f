/*
 * Tracks one order waiting for its result. A poller calls tick once per period and asks isDue, and
 * the wait between queries grows by one period each time.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * 待查询结果的订单：第 n 次查询在上一次之后的第 n 个查询周期，查询 20 次后放弃
 */
public class InquiryOrder {
    private static final int MAX_COUNT = 20;

    protected final int channelId;
    protected final String orderId;
    protected final String money;
    protected final String subject;
    protected final String appUserId;
    protected OrderStatus status;
    /**
     * ticks counts periods since the last due query; count counts due queries so far.
     */
    private int ticks;
    private int count;

    public InquiryOrder(int channelId, String orderId, String money, String subject,
            String appUserId, OrderStatus status) {
        this.channelId = channelId;
        this.orderId = orderId;
        this.money = money;
        this.subject = subject;
        this.appUserId = appUserId;
        this.status = status;
    }

    public void tick() {
        ticks++;
    }

    /** 是否轮到查询，轮到时计入查询次数 */
    public boolean isDue() {
        // Traced: the first call is due at once (0 < 0 is false) and sets count to 1; the next
        // needs one tick, the one after that two ticks, and so on.
        if (ticks < count) {
            return false;
        }
        ticks = 0;
        count++;
        return true;
    }

    public boolean isOverLimit() {
        // True once isDue has returned true 21 times, since count must exceed MAX_COUNT.
        return count > MAX_COUNT;
    }

    public int getCount() {
        return count;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == OrderStatus.SUCCESS;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMoney() {
        return money;
    }

    public String getSubject() {
        return subject;
    }

    /** 查询签名的密钥：下单用户 */
    public String getSignKey() {
        return appUserId;
    }

    /** 向服务端确认收到结果的编号：订单号 */
    public String getNotifyId() {
        return orderId;
    }

    /**
     * Builds a new RechargeOrder on every call.
     */
    public RechargeOrder getRechargeOrder() {
        return new RechargeOrder(channelId, orderId, money, subject);
    }
}
