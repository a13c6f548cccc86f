/*
 * Shows download progress inside the common dialog layout. Call showDownload first to build the
 * view, then start to reset the counters and launch a one-second Timer. The download reports
 * cumulative byte counts through updateProgress, and stop ends the timer and dismisses. The timer
 * thread only posts a message; the Handler refreshes the views on the thread that created the
 * dialog, then raises startBytes to currentBytes so each refresh measures one second's growth.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadingDialog extends CommonDialog {


    private View itemView;
    private AtomicLong startBytes;
    private AtomicLong currentBytes;
    private long totalSize;
    private String totalSizeText;
    private Timer timer;
    ProgressBar progressBar;

    /**
     * A TimerTask can be scheduled only once, so start can run only once per dialog instance.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);

        }
    };

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                refresh();
                // Moving the baseline up after the refresh makes the next speed reading cover only
                // the following second.
                startBytes.set(currentBytes.get());
            }
            return false;
        }
    });

    public DownloadingDialog(Context c) {
        super(c);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示下载进度对话框
     */
    public void showDownload(UpdateInfo updateInfo) {
        DialogParams params = buildParams(updateInfo);
        display(params);

        LinearLayout contentContainer = (LinearLayout) contentView.findViewById(FtnnRes.RId("dialog_content"));
        int layout = FtnnRes.RLayout("m4399_ope_dialog_downloading_item");
        itemView = LayoutInflater.from(mContext).inflate(layout, null);
        contentContainer.addView(itemView);
    }

    private DialogParams buildParams(UpdateInfo updateInfo) {
        if (updateInfo.isPatch()) {
            totalSizeText = updateInfo.getPatchSize();
            // Patch size is a megabyte string; "12.5" gives 12.5 × 1024 × 1024 = 13107200 bytes.
            totalSize = (long) (Double.valueOf(totalSizeText) * 1024 * 1024);
        } else {
            totalSize = updateInfo.getGameSizeBytes();
            totalSizeText = updateInfo.getGameSize();
        }

        String title = FtnnRes.RStringStr("m4399_ope_dialog_update_title");
        String msg = FtnnRes.RStringStr("m4399_ope_dialog_downloding_msg");

        String cancelBtnText = FtnnRes.RStringStr("m4399_ope_cancel");
        DialogParams params = new DialogParams();
        params.buttons = new String[]{cancelBtnText};
        params.cancelable = !updateInfo.isCompel();
        params.message = msg;
        params.title = String.format(title, updateInfo.getVersion());
        return params;

    }

    /**
     * Needs showDownload first because itemView must exist, and must run before updateProgress
     * because it creates the atomics.
     */
    public void start() {
        startBytes = new AtomicLong(0);
        currentBytes = new AtomicLong(0);

        updateSpeedText();
        updateSizeText();

        progressBar = (ProgressBar) itemView.findViewById(FtnnRes.RId("dialog_progress_bar"));
        progressBar.setMax(100);
        updateProgressBar();

        timer = new Timer();
        timer.schedule(refreshTask, 1000, 1000);
    }

    public void updateProgress(long progress) {
        // While the baseline is still 0, the first report becomes the baseline, so the first speed
        // shown counts only bytes gained after that report.
        if (startBytes.get() == 0) {
            startBytes.set(progress);
        }
        currentBytes.set(progress);
    }

    public void stop() {
        timer.cancel();
        timer = null;
        dismiss();
    }

    private void refresh() {
        updateProgressBar();
        updateSizeText();
        updateSpeedText();
    }

    private void updateProgressBar() {
        progressBar = (ProgressBar) itemView.findViewById(FtnnRes.RId("dialog_progress_bar"));
        // Percent of total: 5242880 of 20971520 bytes gives 524288000 / 20971520 = 25.
        progressBar.setProgress((int) (currentBytes.longValue() * 100 / totalSize));
    }

    private void updateSizeText() {
        TextView sizeView = (TextView) itemView.findViewById(FtnnRes.RId("tv_download_size"));
        double currSize = currentBytes.doubleValue() / (1024 * 1024);
        // Shows bytes as megabytes with two decimals next to the total text, e.g. 3145728 bytes as
        // "3.00M/12.5M".
        sizeView.setText(String.format(Locale.US, "%.2fM/%sM", currSize, totalSizeText));
    }

    private void updateSpeedText() {
        TextView speedView = (TextView) itemView.findViewById(FtnnRes.RId("tv_download_status"));
        double bytesAddition = currentBytes.doubleValue() - startBytes.doubleValue();
        // The difference spans one one-second timer period, so dividing by 1024 gives KB/s; 204800
        // bytes shows "200 KB/s".
        double speed = bytesAddition / 1024;
        speedView.setText(String.format("%.0f KB/s", speed));
    }

    /**
     * Hides the left button and clears its listener. The right button becomes a retry button only
     * if it is currently hidden; otherwise its text and handler stay as they were.
     */
    public void setRetryListener(final RetryListener retryListener) {
        /**
         * setup right button
         */
        leftButton.setVisibility(View.GONE);
        leftListener = null;

        if (rightButton.getVisibility() == View.GONE) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(FtnnRes.RStringStr("m4399_ope_retry"));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FtnnLog.d("DialogLoading", "onPositive btn click in Loading dialog");
                    retryListener.onRetry();
                }
            });
        }

    }

    public interface RetryListener {
        void onRetry();
    }
}
