/*
 * Offers to install or update a new version. showUpdate builds the title, the message and a "next
 * time"/"now" button pair through display, then adds a panel with size and time. showForced or
 * showOptional must follow it because they touch leftButton. For a compulsory update, a back press
 * shows a hint, and two presses within two seconds end the process.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

public class UpdateDialog extends CommonDialog {


    /**
     * Counts back presses made while a compulsory update is shown; exitTask compares this count
     * with its own run count.
     */
    private int clickCount = 0;
    private UpdateInfo updateInfo;

    Handler mHandler = new Handler();
    /**
     * Each back press posts this task after 2000 ms, and each run compares its own count with the
     * press count. One press: both counts are 1 and nothing happens. Two presses within 2 s: the
     * first run sees tickCount 1 and clickCount 2, so System.exit(0) runs.
     */
    private Runnable exitTask = new Runnable() {
        private int tickCount = 0;

        @Override
        public void run() {
            tickCount++;
            if (clickCount != tickCount) {
                System.exit(0);
            }
        }
    };

    public UpdateDialog(Context c) {
        super(c);
        setCanceledOnTouchOutside(false);
    }

    private void setupUpdate(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;

        DialogParams params = new DialogParams();
        String titleRes;
        String btnText;
        if (updateInfo.isDownloaded()) {
            btnText = "m4399_ope_install_now";
            titleRes = "m4399_ope_dialog_install_title";
        } else {
            btnText = "m4399_ope_update_now";
            titleRes = "m4399_ope_dialog_update_title";
        }

        params.title = String.format(FtnnRes.RStringStr(titleRes), updateInfo.getVersion());
        params.message = updateInfo.getUpdateMessage();
        String nowBtn = FtnnRes.RStringStr(btnText);
        String nextBtn = FtnnRes.RStringStr("m4399_ope_action_next_time");
        // The left button is "next time" and the right one is the install or update action; both
        // get click handlers that read the listener fields.
        params.buttons = new String[]{nextBtn, nowBtn};
        display(params);

        LinearLayout contentContainer = (LinearLayout) contentView.findViewById(FtnnRes.RId("dialog_content"));
        int layout = FtnnRes.RLayout("m4399_ope_dialog_update_content");
        View contentView = LayoutInflater.from(mContext).inflate(layout, null);
        contentContainer.addView(contentView);
        bindContent(contentView, updateInfo);

    }


    private void bindContent(View contentView, UpdateInfo updateInfo) {
        TextView timeView = (TextView) contentView.findViewById(FtnnRes.RId("m4399_ope_dialog_update_time"));
        TextView sizeView = (TextView) contentView.findViewById(FtnnRes.RId("dialog_content_size"));
        TextView originalSizeView = (TextView) contentView.findViewById(FtnnRes.RId("dialog_content_size_original"));
        String timeFormat = FtnnRes.RStringStr("m4399_ope_dialog_update_time");
        String sizeFormat = "%.1fM";
        String date = updateInfo.getUpdateTime();
        timeView.setText(String.format(timeFormat, date));

        float packageSize; //包的大小
        boolean isPatch = updateInfo.isPatch();

        // Sizes are megabyte strings parsed as float; patch downloads show the patch size, with
        // the full size struck through beside it.
        packageSize = Float.valueOf(isPatch ? updateInfo.getPatchSize() : updateInfo.getGameSize());

        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~" + isPatch);
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getPatchSize() : " + updateInfo.getPatchSize());
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getGameSize() : " + updateInfo.getGameSize());

        if (isPatch) {
            float originalSize = Float.valueOf(updateInfo.getGameSize());

            CharSequence content = String.format("(%.1fM)", originalSize);
            SpannableString ss = new SpannableString(content);
            // The strikethrough covers everything inside the parentheses: for "(35.2M)", which has
            // length 7, the span runs from 1 to 6 and covers "35.2M".
            int start = 1;
            int end = content.length() - 1;
            StrikethroughSpan span = new StrikethroughSpan();
            ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            originalSizeView.setText(ss);
        }

        if (updateInfo.isDownloaded()) {
            // The suffix is added to the format, so the size reads like "12.5M(下载完成)".
            sizeFormat += "(下载完成)";
        }
        sizeView.setText(String.format(sizeFormat, packageSize));
    }

    public void showUpdate(UpdateInfo updateInfo) {
        setupUpdate(updateInfo);
    }

    public void showForced() {
        leftButton.setVisibility(View.GONE);
        // Hides "next time" and blocks dismissal by back press, leaving only the update action.
        setCancelable(false);
        show();
    }

    public void showOptional() {
        leftButton.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onBackPressed() {
        // Only a compulsory update arms the exit timer; super still runs, and it dismisses only
        // when the dialog is cancelable.
        if (updateInfo != null && updateInfo.isCompel()) {
            Toast.makeText(mContext, FtnnRes.RStringStr("m4399_ope_update_force_hint"), Toast.LENGTH_SHORT).show();
            clickCount++;
            mHandler.postDelayed(exitTask, 2000);
        }
        super.onBackPressed();
    }
}
