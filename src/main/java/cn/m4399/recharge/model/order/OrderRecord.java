/*
 * Adds only setState, which maps 1 to SUCCESS and any other value, such as 0 or 2, to FAILED.
 */
package cn.m4399.recharge.model.order;

/**
 * 保存在本地的订单记录
 */
public class OrderRecord extends InquiryOrder {

    public OrderRecord(int channelId, String orderId, String money, String subject,
            String appUserId, OrderStatus status) {
        super(channelId, orderId, money, subject, appUserId, status);
    }

    /**
     * @param state 1 成功，2 失败
     */
    public void setState(int state) {
        setStatus(state == 1 ? OrderStatus.SUCCESS : OrderStatus.FAILED);
    }
}
