/*
 * Robolectric tests of the operate-center dialogs. They cover the error dialog's text and close
 * button, and the update dialog in its optional and forced forms. They also cover the downloading
 * dialog's progress, speed and retry state. Each test builds the config and a fresh activity, then
 * reads views by resource name through FtnnRes.
 */
package cn.m4399.operate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Bytes in a megabyte, for building sizes and progress values.
     */
    private static final long MB = 1024 * 1024;
    private Activity activity;
    private boolean called;

    @Before
    public void setUp() {
        new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication()).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(CommonDialog dialog, String id) {
        return ((TextView) dialog.findViewById(FtnnRes.RId(id))).getText().toString();
    }

    private static View view(CommonDialog dialog, String id) {
        return dialog.findViewById(FtnnRes.RId(id));
    }

    @Test
    public void errorDialogShowsCodeAndMessageAndCloses() {
        ErrorDialog dialog = new ErrorDialog(activity, 404, "not found");
        dialog.show();

        assertEquals("错误码：404\n错误信息：not found", text(dialog, "tv_dialog_msg"));
        assertEquals("关闭", text(dialog, "btn_dialog_left"));
        view(dialog, "btn_dialog_left").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionalPatchUpdateShowsBothSizes() {
        UpdateDialog dialog = new UpdateDialog(activity);
        // Both flags false with a patch size of "3.5": the size line shows the patch size and the
        // full 12 MB appears beside it.
        dialog.showUpdate(new UpdateInfo("2.0", "2014-05-01", "新关卡", 12 * MB, "3.5", false, false));
        dialog.showOptional();

        assertEquals("发现新版本 2.0", text(dialog, "tv_dialog_title"));
        assertEquals("更新时间：2014-05-01", text(dialog, "m4399_ope_dialog_update_time"));
        assertEquals("3.5M", text(dialog, "dialog_content_size"));
        TextView original = (TextView) view(dialog, "dialog_content_size_original");
        assertEquals("(12.0M)", original.getText().toString());
        // "(12.0M)" is 7 characters long, and exactly one strikethrough span lies over them.
        assertEquals(1, ((Spanned) original.getText()).getSpans(0, 7, StrikethroughSpan.class).length);
        assertEquals("下次再说", text(dialog, "btn_dialog_left"));
        assertEquals(View.VISIBLE, view(dialog, "btn_dialog_left").getVisibility());
    }

    @Test
    public void forcedDownloadedUpdateHidesNextTimeAndHintsOnBack() {
        UpdateDialog dialog = new UpdateDialog(activity);
        // Both flags true and no patch size: the title becomes an install title and the size is
        // marked as downloaded.
        dialog.showUpdate(new UpdateInfo("2.0", "2014-05-01", "新关卡", 12 * MB, null, true, true));
        dialog.showForced();

        assertEquals("安装新版本 2.0", text(dialog, "tv_dialog_title"));
        assertEquals("12.0M(下载完成)", text(dialog, "dialog_content_size"));
        // With no patch size the original-size field is empty.
        assertEquals("", text(dialog, "dialog_content_size_original"));
        assertEquals(View.GONE, view(dialog, "btn_dialog_left").getVisibility());
        // Back is refused: a toast says the update is required and the dialog stays up.
        dialog.onBackPressed();
        assertEquals("这是必须的更新，更新后才能继续游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void downloadingDialogFollowsBytesAndRetries() throws Exception {
        DownloadingDialog dialog = new DownloadingDialog(activity);
        dialog.setLeftListener(new CommonDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
            }
        });
        // A 10 MB download; the sizes and progress below are measured against it.
        dialog.showDownload(new UpdateInfo("2.0", "", "", 10 * MB, null, false, false));
        dialog.show();
        dialog.start();
        assertEquals("0.00M/10.00M", text(dialog, "tv_download_size"));
        assertEquals(View.GONE, view(dialog, "btn_dialog_right").getVisibility());

        dialog.updateProgress(MB);
        dialog.updateProgress(3 * MB);
        // The size text may lag the updates. The loop idles the main looper and sleeps 20 ms, up
        // to 150 times (about 3 s), until the text stops starting with "0".
        for (int i = 0; i < 150 && text(dialog, "tv_download_size").startsWith("0"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("3.00M/10.00M", text(dialog, "tv_download_size"));
        // 2048 KB is the 2 MB between the two reported byte counts, and progress 30 is 3 of 10 MB
        // as a percent.
        assertEquals("2048 KB/s", text(dialog, "tv_download_status"));
        assertEquals(30, ((ProgressBar) view(dialog, "dialog_progress_bar")).getProgress());

        // Setting a retry listener hides the left button and turns the right one into a retry
        // button.
        dialog.setRetryListener(new DownloadingDialog.RetryListener() {
            @Override
            public void onRetry() {
                called = true;
            }
        });
        assertEquals(View.GONE, view(dialog, "btn_dialog_left").getVisibility());
        assertEquals("重试", text(dialog, "btn_dialog_right"));
        view(dialog, "btn_dialog_right").performClick();
        assertTrue(called);
        // stop leaves the dialog dismissed.
        dialog.stop();
        assertFalse(dialog.isShowing());
    }
}
