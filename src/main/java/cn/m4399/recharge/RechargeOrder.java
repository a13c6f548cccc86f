/*
 * Order summary handed to the game; toString lists the fields in constructor order, e.g.
 * "RechargeOrder: [3, A1, 6.00, Gems]" for channel 3.
 */
package cn.m4399.recharge;

/**
 * 交给游戏的充值订单：渠道、订单号、金额与商品
 */
public class RechargeOrder {
    private final int channelId;
    private final String orderId;
    private final String money;
    private final String subject;

    public RechargeOrder(int channelId, String orderId, String money, String subject) {
        this.channelId = channelId;
        this.orderId = orderId;
        this.money = money;
        this.subject = subject;
    }

    @Override
    public String toString() {
        return "RechargeOrder: [" + channelId + ", " + orderId + ", " + money + ", " + subject + "]";
    }
}
