/*
 * Exercises the youbi balance channel and the web channels of the recharge page. A test clicks a
 * channel on a new page, waits for its dialog fragment and takes the WebView inside it. It then
 * plays the user by fetching the served pay page and passing its return link to the WebView's
 * client. The PayServer holds balances and orders and counts queries, so a test can mark an order
 * paid, see that an order is inquired again, or compare the last order to show that none was made.
 * A fresh game is started and destroyed around each test.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import static cn.m4399.recharge.RechargePages.recharge;
import static cn.m4399.recharge.RechargePages.result;
import static cn.m4399.recharge.RechargePages.stored;
import static cn.m4399.recharge.RechargePages.text;
import static cn.m4399.recharge.RechargePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.RechargePages;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiPayImpl;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.ChannelProvider;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowSdkManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import standin.WeChatApp;

/** The youbi, web and WeChat web channels of the recharge page, as the game opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebChannelsTest {
    /**
     * Channel ids for ChannelProvider.getChannel; click turns an id into the channel's position in
     * the channel list.
     */
    private static final int YOUBI = 65, WEB = 61, CARD = 221, WECHAT = 83;
    private ActivityController<AppActivity> game;

    @Before
    public void startGame() throws Exception {
        game = RechargePages.startGame(false);
    }

    @After
    public void quitGame() {
        game.destroy();
    }

    @Test
    public void youbiPaysWithTheBalanceTheServerGives() throws Exception {
        RechargeActivity page = recharge(game);
        // A balance of 10 that the purchase brings down to 4, so 6 is taken.
        PayServer.setYoubi(uid(), 10);
        click(page, YOUBI);
        assertEquals("支付成功，物品将发放到游戏中", result(page));
        assertEquals(4, PayServer.youbi(uid()), 0.001);
        waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
        assertFalse(ShadowSdkManager.calls.contains("BuyFailure()")); // paid: the game is not told it failed
    }

    @Test
    public void youbiShortOnThePageMakesNoOrderAndShortOnTheServerFails() throws Exception {
        RechargeActivity page = recharge(game);
        // With a balance of 5 the page refuses youbi before ordering, so the last order stays the
        // same.
        PayServer.setYoubi(uid(), 5);
        PayServer.Order before = PayServer.lastOrder();
        click(page, YOUBI);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("游币余额不足，请选择其他充值方式", ShadowToast.getTextOfLatestToast());
        assertSame(before, PayServer.lastOrder());

        // With the tag set to 100 the pay object is built and paid directly, without the click;
        // the server still holds 5 and refuses the exchange.
        YoubiPayImpl.setYoubiTag("100");
        ChannelProvider.getFactory(ChannelProvider.getChannel(YOUBI)).create(page, YOUBI)
                .pay(OrderInfo.getCurrent(), page);
        assertEquals("游币余额不足，兑换失败", result(page));
    }

    @Test
    public void webPayOpensTheOrderPageAndChecksItsReturnWithTheServer() throws Exception {
        RechargeActivity page = recharge(game);
        WebView web = web(dialog(page, WEB, "PayWebDialog"));
        PayServer.Order order = PayServer.lastOrder();
        // The dialog loads the server's notify page for the new order id; the order is marked paid
        // before the return link is followed.
        assertEquals("https://m.recharge.example/pay/sdk_pay_notify.php?ac=page&order=" + order.id,
                shadowOf(web).getLastLoadedUrl());
        PayServer.markPaid(order.id);
        followPage(web);
        assertEquals("支付成功，物品将发放到游戏中", result(page));
        waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
    }

    @Test
    public void consoleUnpaidFailsAndAFailedCardIsInquiredAgain() throws Exception {
        RechargeActivity page = recharge(game);
        // Here an unpaid return fails, and the order is later stored as FAILED.
        followPage(web(dialog(page, WEB, "PayWebDialog")));
        assertEquals("支付失败", result(page));
        String webOrderId = PayServer.lastOrder().id;
        waitFor(() -> webOrderId.equals(stored(OrderStatus.FAILED)));

        page = recharge(game);
        // Card channel 221 uses the same web dialog, but its failed order is inquired again rather
        // than only stored.
        followPage(web(dialog(page, CARD, "PayWebDialog")));
        assertEquals("支付失败", result(page));
        PayServer.Order card = PayServer.lastOrder();
        waitFor(() -> card.queries > 1); // the console check, then the inquiry queue
    }

    @Test
    public void onlineReturnIsPaidFailedOrUnanswered() throws Exception {
        // With the console-game flag off, the return is checked online and gives plain success,
        // unpaid, or a communication error.
        RechargeSettings.getSettings().setConsoleGame(false);
        RechargeActivity page = recharge(game);
        WebView web = web(dialog(page, WEB, "PayWebDialog"));
        PayServer.markPaid(PayServer.lastOrder().id);
        followPage(web);
        assertEquals("支付成功", result(page));

        page = recharge(game);
        followPage(web(dialog(page, WEB, "PayWebDialog")));
        assertEquals("订单未支付", result(page));

        page = recharge(game);
        web = web(dialog(page, WEB, "PayWebDialog"));
        // A return link for an unknown order and a page load error both end in the communication
        // failure.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://m.recharge.example/pay/sdk_pay_notify.php?ac=display&order=none");
        assertEquals("与服务器通信失败", result(page));

        page = recharge(game);
        web = web(dialog(page, WEB, "PayWebDialog"));
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "");
        assertEquals("与服务器通信失败", result(page));
    }

    @Test
    public void closingTheWebPageCancelsTheOrder() throws Exception {
        RechargeActivity page = recharge(game);
        // Cancelling the dialog and running the main looper finishes the page, leaves no order
        // processing and tells the game BuyFailure().
        dialog(page, WEB, "PayWebDialog").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertNull(stored(OrderStatus.PROCESSING));
        assertTrue(ShadowSdkManager.calls.contains("BuyFailure()"));
    }

    @Test
    public void wechatPageCaptureEndsProcessingAndIsInquired() throws Exception {
        WeChatApp.install(RuntimeEnvironment.getApplication());
        RechargeActivity page = recharge(game);
        // WeChat uses the GlassPayWebDialog tag. Following its page leaves the order processing,
        // with a tip that WeChat's notice decides the result, and the order is then queried.
        followPage(web(dialog(page, WECHAT, "GlassPayWebDialog")));
        assertEquals("订单处理中，支付结果将稍后通知", result(page));
        assertEquals("温馨提示：支付结果以微信通知为准", text(page, "result_tip"));
        PayServer.Order order = PayServer.lastOrder();
        waitFor(() -> order.queries > 0);
    }

    @Test
    public void wechatMissingClosedOrDisabled() throws Exception {
        // Without WeChat installed the click only shows a toast, and no order is made.
        PayServer.Order before = PayServer.lastOrder();
        click(recharge(game), WECHAT);
        assertEquals("请先安装微信客户端再使用微信支付", ShadowToast.getTextOfLatestToast());
        assertSame(before, PayServer.lastOrder());

        WeChatApp.install(RuntimeEnvironment.getApplication());
        RechargeActivity page = recharge(game);
        dialog(page, WECHAT, "GlassPayWebDialog").getDialog().cancel();
        assertEquals("您已离开支付页面，充值未完成", result(page));
        assertNull(stored(OrderStatus.PROCESSING));

        // A disabled tip makes the click show an alert with that text. It is cleared in finally
        // because the channel object persists into later tests.
        ChannelProvider.getChannel(WECHAT).config.disabledTip = "微信支付维护中";
        try {
            click(recharge(game), WECHAT);
            assertEquals("微信支付维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            ChannelProvider.getChannel(WECHAT).config.disabledTip = "";
        }
    }

    private static String uid() {
        return OrderInfo.getCurrent().getAppUserId();
    }

    private static void click(RechargeActivity page, int channel) {
        RechargePages.click(page, ChannelProvider.getChannels().indexOf(ChannelProvider.getChannel(channel)));
    }

    private static DialogFragment dialog(RechargeActivity page, int channel, String tag) throws Exception {
        click(page, channel);
        // The fragment is not there as soon as the click returns, so waitFor polls the fragment
        // manager for the tag.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static WebView web(DialogFragment dialog) {
        return (WebView) ((ViewGroup) dialog.getView()).getChildAt(0); // inside support-v4's frame
    }

    /** The user goes through the pay page to its return link. */
    private static void followPage(WebView web) throws Exception {
        Scanner page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8");
        // Reads the whole page using the \A delimiter and takes its first href as the return link,
        // which is then passed to shouldOverrideUrlLoading as if the user had tapped it.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page.useDelimiter("\\A").next());
        page.close();
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }
}
