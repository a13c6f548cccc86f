/*
 * Static fields shared by the whole process; reset(true) clears only the last channel,
 * reset(false) changes nothing, and reset never touches payCount.
 */
package cn.m4399.recharge.provider;

/**
 * 本次运行的充值会话：最近一次支付成功的渠道与支付成功的次数
 */
public class PaySession {
    private static int resultId;
    private static int payCount;

    /**
     * @param clearResult 是否清除最近一次支付成功的渠道
     */
    public static void reset(boolean clearResult) {
        if (clearResult) {
            resultId = 0;
        }
    }

    public static void saveResultId(int id) {
        resultId = id;
    }

    public static void increasePayCount() {
        payCount++;
    }
}
