/*
 * Drives the secure payment module's upgrade dialog as a small state machine. show picks the first
 * step from the check result, and the downloader's callbacks (onDownloadStart, onDownloadProgress,
 * onError, onDownloadFinished) move it between steps. Each step stores in action what the positive
 * button will do. showStep is the one place that resets title, message, indicator and buttons, so
 * every step starts from the same layout. Clicks go back to the ApkDownloader: the negative button
 * cancels and closes, and the positive one installs, retries or starts the download.
 */
package cn.m4399.iab.billing;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The upgrade dialog of the secure payment module: offers to install a good
 * downloaded module or to download a missing or outdated one, shows the
 * download progress, and offers a retry when the download fails.
 */
public class UpgradeUi implements View.OnClickListener {
    /**
     * Step codes double as indexes into ACTION_LABELS; 0 means a step with no positive button, as
     * while downloading.
     */
    private static final int DOWNLOAD = 1;
    private static final int RETRY = 2;
    private static final int INSTALL = 3;
    private static final String[] ACTION_LABELS = {null, "m4399_rec_iab_upgrade_now",
            "m4399_rec_iab_retry_download", "m4399_rec_iab_intall_now"};

    private final ApkDownloader downloader;
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final View indicator;
    private final ProgressBar progressBar;
    private final TextView percentage;
    private final Button negative;
    private final Button positive;
    private int action;

    public UpgradeUi(Context context, ApkDownloader downloader) {
        this.downloader = downloader;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through onClick, where each way out also calls
        // the downloader.
        dialog.setCancelable(false);
        dialog.setContentView(FtnnRes.RLayout("m4399_rec_iab_upgrade_dialog_base"));
        ViewGroup content = (ViewGroup) dialog.findViewById(FtnnRes.RId("fl_main_content"));
        // The step content is inflated into the base layout's container, so the lookups below
        // search both layouts through the dialog.
        LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_rec_iab_upgrade_dialog_content"), content);

        title = (TextView) dialog.findViewById(FtnnRes.RId("tv_check_result_title"));
        message = (TextView) dialog.findViewById(FtnnRes.RId("tv_check_result_message"));
        indicator = dialog.findViewById(FtnnRes.RId("ll_upgrade_indicator"));
        progressBar = (ProgressBar) dialog.findViewById(FtnnRes.RId("pgb_upgrade_percentage"));
        percentage = (TextView) dialog.findViewById(FtnnRes.RId("tv_upgrade_percentage"));
        negative = (Button) dialog.findViewById(FtnnRes.RId("btn_negative"));
        positive = (Button) dialog.findViewById(FtnnRes.RId("btn_positive"));
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
    }

    /** Shows the dialog for the state {@link ApkDownloader#start} found. */
    public void show(IabResult result) {
        if (result.getCode() == IabResult.IAB_DOWNLOADED_FILE_OK) {
            onDownloadFinished();
        } else {
            String reason = result.getCode() == IabResult.IAB_DOWNLOADED_NOT_VALID
                    ? "m4399_rec_iab_apk_version_outdate" : "m4399_rec_iab_apk_not_installed";
            showStep("m4399_rec_iab_upgrade_title", FtnnRes.RStringStr(reason), DOWNLOAD);
        }
        dialog.show();
    }

    public void onError(String msg) {
        showStep("m4399_rec_iab_error_title", msg, RETRY);
    }

    public void onDownloadStart() {
        showStep("m4399_rec_iab_upgrade_title", FtnnRes.RStringStr("m4399_rec_iab_download_message"), 0);
        // Must come after showStep, which hides the indicator.
        indicator.setVisibility(View.VISIBLE);
        onDownloadProgress(0, 0);
    }

    public void onDownloadProgress(int cur, int total) {
        // 100L keeps the product in long, since an int 100 * cur would overflow once cur passes
        // about 21 million; e.g. cur 3,000,000 of 12,000,000 gives 25. A total of 0 or less shows
        // 0.
        int percent = total > 0 ? (int) (100L * cur / total) : 0;
        progressBar.setProgress(percent);
        percentage.setText(String.format(FtnnRes.RStringStr("m4399_rec_iab_download_percentage"), percent));
    }

    public void onDownloadFinished() {
        showStep("m4399_rec_iab_install_title", "", INSTALL);
    }

    private void showStep(String titleName, String msg, int positiveAction) {
        action = positiveAction;
        title.setText(FtnnRes.RStringStr(titleName));
        message.setText(msg);
        indicator.setVisibility(View.GONE);
        positive.setVisibility(action == 0 ? View.GONE : View.VISIBLE);
        if (action != 0) {
            positive.setText(FtnnRes.RStringStr(ACTION_LABELS[action]));
        }
        negative.setText(FtnnRes.RStringStr(action == RETRY
                ? "m4399_rec_iab_close_dialog" : "m4399_rec_iab_cancel_upgrade"));
    }

    @Override
    public void onClick(View v) {
        // In every step the negative button cancels the download before closing.
        if (v == negative) {
            downloader.cancel();
            dialog.dismiss();
        } else if (action == INSTALL) {
            dialog.dismiss();
            downloader.install();
        } else if (action == RETRY) {
            downloader.retryDownload();
        } else {
            downloader.downloadApk();
        }
    }
}
