/*
 * Three events from the pay web page, each a separate call.
 */
package cn.m4399.recharge.model.callbacks;

/**
 * 支付网页的回调：捕获到的返回地址、加载结果、关闭
 */
public interface PayWebDialogCallback {
    public void onCaptureUrl(String url);

    public void onResult(int code, String msg);

    public void onCancel();
}
