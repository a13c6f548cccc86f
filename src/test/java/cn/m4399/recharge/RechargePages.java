package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.model.order.InquiryOrder;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.order.OrderProvider;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowSdkManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandinServer;

/** The game started and its 4399 recharge page, for the tests that buy through it. */
public final class RechargePages {
    /** Starts the game (on a China Mobile SIM when asked) with the stand-in servers up. */
    public static ActivityController<AppActivity> startGame(boolean chinaMobile) throws Exception {
        // each game runs in a process of its own: end the inquiry threads that earlier games left
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches only threads whose class is nested in InquiryDispatcher, since those names
            // start with "InquiryDispatcher$".
            if (thread.getClass().getName().startsWith(InquiryDispatcher.class.getName() + "$")) {
                thread.stop();
            }
        }
        StandinServer.start();
        // Recorded SDK calls start empty for each game.
        ShadowSdkManager.calls.clear();
        if (chinaMobile) {
            // Sets the operator code the SIM reports, and only when chinaMobile is true.
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        }
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The recharge page the game started last. */
    public static RechargeActivity openPage(ActivityController<AppActivity> game) {
        // getNextStartedActivity() consumes the intent, so each started page can be opened only
        // once. It returns null if nothing was started.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    /** The game recharges 6 for a small box of gold. */
    public static RechargeActivity recharge(ActivityController<AppActivity> game) {
        // The amount is a string in yuan and becomes the current order the page pays for.
        SingleOperateCenter.getInstance().recharge(game.get(), "6", "一小箱金币");
        return openPage(game);
    }

    /** Clicks the channel at this position of the page's grid. */
    public static void click(RechargeActivity page, int position) {
        ((GridView) page.findViewById(FtnnRes.RId("payment_gridview"))).performItemClick(null, position, position);
        // The click passes a null view and uses the position as the id. Idling then runs what the
        // click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pay result the page shows, once it shows one. */
    public static String result(RechargeActivity page) throws InterruptedException {
        waitFor(() -> page.findViewById(FtnnRes.RId("pay_result")) != null);
        return text(page, "pay_result");
    }

    public static String text(RechargeActivity page, String id) {
        return text(page.findViewById(FtnnRes.RId(id)));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The id of the one order stored with this status, else null. */
    public static String stored(OrderStatus status) {
        InquiryOrder[] orders = OrderProvider.getInstance().queryOrders(status);
        // Null when no order, or more than one order, has this status.
        return orders.length == 1 ? orders[0].getOrderId() : null;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 2250 × 20 ms, about 45 seconds, idling the main looper between checks. The
        // test fails if the condition still does not hold.
        for (int i = 0; i < 2250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
