/*
 * Shows a 60-second countdown for an order and reports a pay result through the callback when it
 * runs out. The order id comes from the "porder" argument, so the fragment needs arguments.
 * setResultCallback must be called before the countdown ends.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.ResultCallback;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 倒计时页：等待用户按短信完成支付，结束时报告订单处理中
 */
public class SmsTimerFragment extends BaseFragment {
    private static final long SECONDS = 60;

    private ResultCallback resultCallback;
    private CountDownTimer timer;

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_duanxin_timer"), container, false);
        final TextView leftTime = (TextView) view.findViewById(FtnnRes.RId("left_time_text"));
        final String orderId = getArguments().getString("porder");
        // Ticks once a second for SECONDS * 1000 ms and starts as soon as the view is made.
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is rounded up to whole seconds: 59001 ms shows 60, 58999 shows
                // 59.
                leftTime.setText(String.format(FtnnRes.RStringStr("m4399_rec_duanxin_timer"),
                        orderId, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                resultCallback.onResult(new PayResult(0, 9001, null, orderId, null));
            }
        }.start();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onFinish from calling the callback after the fragment is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
