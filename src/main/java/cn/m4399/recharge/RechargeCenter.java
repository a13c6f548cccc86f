/*
 * Holds one process-wide pay-finished listener in a static field; setting it replaces the previous
 * one, and it is null until set.
 */
package cn.m4399.recharge;

/**
 * 充值中心：持有支付结束的监听
 */
public class RechargeCenter {

    public static interface OnPayFinishedListener {
        public void onPayFinished(boolean success, int code, String msg, RechargeOrder order);
    }

    private static OnPayFinishedListener payFinishedListener;

    public static OnPayFinishedListener getPayFinishedListener() {
        return payFinishedListener;
    }

    public static void setPayFinishedListener(OnPayFinishedListener listener) {
        payFinishedListener = listener;
    }
}
