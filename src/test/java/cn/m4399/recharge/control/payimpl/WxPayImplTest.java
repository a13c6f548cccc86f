/*
 * Drives WeChat payment from the recharge page of a started game. The WeChat app and the secure
 * payment module are installed at chosen versions, and the module's answer is preset. Each test
 * then reads the result page, the PayServer's last order and the calls the game's SDK manager
 * received. With the module missing or at version 2, clicking the channel shows an upgrade dialog
 * whose download, retry and install steps are driven through its buttons. Each test gets a fresh
 * game that is destroyed afterwards.
 */
package cn.m4399.recharge.control.payimpl;

import static cn.m4399.recharge.RechargePages.recharge;
import static cn.m4399.recharge.RechargePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ProgressBar;

import cn.m4399.iab.billing.IabResult;
import cn.m4399.recharge.RechargePages;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.order.OrderProvider;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowSdkManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import standin.SecurePaymentApp;
import standin.WeChatApp;

/** WeChat pay through the 4399 secure payment module, from the recharge page. */
@RunWith(RobolectricTestRunner.class)
public class WxPayImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> game;
    /**
     * Replaced on every clickWx with the page it opened; payWithWx and the result-tip check read
     * the newest one.
     */
    private RechargeActivity page;

    @Before
    public void startGame() throws Exception {
        game = RechargePages.startGame(true);
    }

    @After
    public void quitGame() {
        game.destroy();
    }

    @Test
    public void paidThroughTheModuleTheGameGetsItsGoods() throws Exception {
        WeChatApp.install(app);
        SecurePaymentApp.install(app, 3);
        // An OK answer gives the success text, and the order reaches the server on channel 69.
        SecurePaymentApp.answer(IabResult.BILLING_RESPONSE_RESULT_OK, "支付成功");
        assertEquals("支付成功，物品将发放到游戏中", payWithWx());
        PayServer.Order order = PayServer.lastOrder();
        assertEquals("69", order.fields.get("channel"));
        // The game is told BuySuccess() only after the server marks the order paid; waitFor polls
        // until the call appears.
        PayServer.markPaid(order.id);
        waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
    }

    @Test
    public void cancelledRemovesTheOrderFailedShowsTheMessageForgedFails() throws Exception {
        WeChatApp.install(app);
        SecurePaymentApp.install(app, 3);
        SecurePaymentApp.answer(-2, "用户取消");
        // A cancel answer closes the page without a result and leaves no order processing.
        assertNull(payWithWx());
        assertEquals(0, OrderProvider.getInstance().queryOrders(OrderStatus.PROCESSING).length);

        SecurePaymentApp.install(app, 3);
        // The unpaid result comes with a tip telling the user to check the recharge record later.
        assertEquals("订单未支付", payWithWx());
        assertEquals("如已扣款，请稍后在充值记录中查看结果", RechargePages.text(page, "result_tip"));

        // answer returns the reply the module will send. Setting its response_code to OK while the
        // code and message say unpaid makes the reply inconsistent, and the page reports that
        // checking the result failed.
        SecurePaymentApp.answer(-1, "订单未支付").putInt("response_code", IabResult.BILLING_RESPONSE_RESULT_OK);
        assertEquals("支付结果校验失败", payWithWx());
    }

    @Test
    public void missingModuleDownloadsWithProgressThenOffersInstall() throws Exception {
        WeChatApp.install(app);
        // The download runs with external storage reported as mounted, yet the installer file is
        // still expected under the app's files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog dialog = upgradeDialog();
        assertEquals("尚未安装4399安全支付模块，下载后即可使用微信支付。", text(dialog, "tv_check_result_message"));
        download(dialog);
        assertEquals(100, ((ProgressBar) dialog.findViewById(FtnnRes.RId("pgb_upgrade_percentage"))).getProgress());
        assertEquals("100%", text(dialog, "tv_upgrade_percentage"));

        // Once downloaded, the positive button installs: it closes the dialog and starts a view
        // intent for the package, whose archive reports version 3.
        dialog.findViewById(FtnnRes.RId("btn_positive")).performClick();
        assertFalse(dialog.isShowing());
        Intent installer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(3, app.getPackageManager().getPackageArchiveInfo(installer.getData().getPath(), 0).versionCode);
        assertTrue(installer.getData().getPath().startsWith(app.getFilesDir().getPath())); // not on shared storage
    }

    @Test
    public void outdatedModuleDownloadErrorOffersRetry() throws Exception {
        WeChatApp.install(app);
        SecurePaymentApp.install(app, 2);
        Dialog dialog = upgradeDialog();
        assertEquals("已安装的4399安全支付模块版本过旧，请下载新版本。", text(dialog, "tv_check_result_message"));
        // With the module not served, the download fails and the button becomes a retry. The flag
        // is restored in finally so that later tests still get the module.
        PayServer.moduleServed = false;
        try {
            dialog.findViewById(FtnnRes.RId("btn_positive")).performClick();
            waitFor(() -> "重新下载".equals(text(dialog, "btn_positive")));
        } finally {
            PayServer.moduleServed = true;
        }
        assertEquals("安全支付模块更新失败：网络异常，下载失败", text(dialog, "tv_check_result_message"));
        assertEquals("安全支付模块更新失败：网络异常，下载失败", ShadowToast.getTextOfLatestToast());
        // With the module served again, the retry completes the download.
        download(dialog);
    }

    @Test
    public void goodDownloadedModuleOffersInstallAtOnce() throws Exception {
        WeChatApp.install(app);
        // An apk already in files/m4399SDK counts as downloaded, so the dialog offers install at
        // once.
        File dir = new File(app.getFilesDir(), "m4399SDK");
        dir.mkdirs();
        try (InputStream apk = getClass().getResourceAsStream("/m4399SecurityIab.apk")) {
            Files.copy(apk, new File(dir, "m4399SecurityIab.apk").toPath());
        }
        Dialog dialog = upgradeDialog();
        assertEquals("立即安装", text(dialog, "btn_positive"));
        // The negative button only dismisses the dialog.
        dialog.findViewById(FtnnRes.RId("btn_negative")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutWechatTheTipShowsAndNoOrderIsMade() throws Exception {
        SecurePaymentApp.install(app, 3);
        // Kept to show that no order is made without WeChat: the last order stays the same object.
        PayServer.Order before = PayServer.lastOrder();
        clickWx();
        assertEquals(app.getString(FtnnRes.RString("m4399_rec_wx_install_tips")), ShadowToast.getTextOfLatestToast());
        assertSame(before, PayServer.lastOrder());
    }

    @Test
    public void unbindableOrMissingServiceEndsAsStartError() throws Exception {
        WeChatApp.install(app);
        SecurePaymentApp.install(app, 3);
        // The service is first made unbindable and then removed outright; both end in the same
        // start failure.
        shadowOf(app).declareComponentUnbindable(SecurePaymentApp.SERVICE);
        assertEquals("启动4399安全支付服务失败", payWithWx());
        shadowOf(app.getPackageManager()).removeService(SecurePaymentApp.SERVICE);
        assertEquals("启动4399安全支付服务失败", payWithWx());
    }

    /** Pays with WeChat; the result page's text, or null when the page closed. */
    private String payWithWx() throws Exception {
        clickWx();
        // The page either finishes, on cancel, or shows a pay_result view; waitFor polls until one
        // of the two holds.
        waitFor(() -> page.isFinishing() || page.findViewById(FtnnRes.RId("pay_result")) != null);
        return page.isFinishing() ? null : RechargePages.text(page, "pay_result");
    }

    private Dialog upgradeDialog() {
        clickWx();
        // Takes the latest dialog, so it relies on the WeChat click having shown one.
        return ShadowDialog.getLatestDialog();
    }

    private void download(Dialog dialog) throws Exception {
        dialog.findViewById(FtnnRes.RId("btn_positive")).performClick();
        // The download is complete when the positive button switches to the install label.
        waitFor(() -> "立即安装".equals(text(dialog, "btn_positive")));
    }

    private void clickWx() {
        // Each call opens a new recharge page and clicks every grid item whose channel type is wx.
        page = recharge(game);
        GridView channels = (GridView) page.findViewById(FtnnRes.RId("payment_gridview"));
        for (int i = 0; i < channels.getCount(); i++) {
            if ("wx".equals(((ChannelInfo) channels.getItemAtPosition(i)).type)) {
                RechargePages.click(page, i);
            }
        }
    }

    private static String text(Dialog dialog, String id) {
        return RechargePages.text(dialog.findViewById(FtnnRes.RId(id)));
    }
}
