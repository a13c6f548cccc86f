/*
 * Follows a game purchase through the 4399 recharge page. SdkManager.setSMS sets the current order
 * and the page lists the channels. Clicking the first, a bank, creates an order on the PayServer,
 * stores it as processing and starts an SMS countdown. After the countdown the page shows
 * processing and the game hears BuyFailure(). When the server later marks the order paid, the
 * inquiry tells the game BuySuccess(), stores the order as a success, posts one notification and
 * acknowledges the order.
 */
package com.SyriTo;

import static cn.m4399.recharge.RechargePages.click;
import static cn.m4399.recharge.RechargePages.openPage;
import static cn.m4399.recharge.RechargePages.recharge;
import static cn.m4399.recharge.RechargePages.result;
import static cn.m4399.recharge.RechargePages.stored;
import static cn.m4399.recharge.RechargePages.text;
import static cn.m4399.recharge.RechargePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargePages;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.SdkManager;
import org.cocos2dx.cpp.ShadowSdkManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

/** The game buys through the 4399 recharge page (China Mobile SIM). */
@RunWith(RobolectricTestRunner.class)
public class SDK_SisanjiuTest {
	private ActivityController<AppActivity> game;

	@Before
	public void startGame() throws Exception {
		game = RechargePages.startGame(true);
	}

	@After
	public void quitGame() {
		game.destroy();
	}

	@Test
	public void chinaMobileBuyOpensTheRechargePageWithThePriceAndNameOfTheCode() throws Exception {
		Thread.sleep(SdkManager.MIN_CLICK_DELAY_TIME); // past the double-click guard of an earlier test's purchase
		// Item 3 gives the current order a price of 4 and its name, once the main looper has run.
		SdkManager.setSMS(3);
		shadowOf(Looper.getMainLooper()).idle();
		RechargeActivity page = openPage(game);
		assertEquals("4", OrderInfo.getCurrent().getMoney());
		assertEquals("一包钻石", OrderInfo.getCurrent().getSubject());
		GridView channels = (GridView) page.findViewById(FtnnRes.RId("payment_gridview"));
		// Seven channels are listed, the first shown by its bank name.
		assertEquals(7, channels.getAdapter().getCount());
		assertEquals("工商银行", channels.getAdapter().getItem(0).toString());
	}

	@Test
	public void bankPayMakesTheOrderWaitsForTheSmsThenShowsProcessing() throws Exception {
		RechargeActivity page = buy();
		PayServer.Order order = PayServer.lastOrder();
		assertEquals("11", order.fields.get("channel"));
		// The order is for 6 on channel 11 with the bank's code, and its id appears in the
		// countdown text.
		assertEquals("6", order.fields.get("money"));
		assertEquals("ICBC", order.fields.get("pay_bank"));
		assertEquals(order.id, stored(OrderStatus.PROCESSING));
		assertTrue(text(page, "left_time_text").contains(order.id));

		// Advancing the main looper by 61 seconds lets the SMS wait run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("订单处理中，支付结果将稍后通知", text(page, "pay_result"));
		// the pay-finished listener reached the game's onRechargeFinished
		assertTrue(ShadowSdkManager.calls.contains("BuyFailure()"));
		page.findViewById(FtnnRes.RId("return_game")).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void paidOrderIsDeliveredStoredNotifiedAndAcknowledged() throws Exception {
		buy();
		final PayServer.Order order = PayServer.lastOrder();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> order.queries > 0);
		// The order has been queried but not yet paid, so the game must not be told of success.
		assertFalse(ShadowSdkManager.calls.contains("BuySuccess()"));

		PayServer.markPaid(order.id);
		waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
		assertEquals(order.id, stored(OrderStatus.SUCCESS));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		waitFor(() -> order.acknowledged);
	}

	@Test
	public void ordersLeftProcessingAreReloadedAtStart() throws Exception {
		buy();
		PayServer.markPaid(PayServer.lastOrder().id);
		// A new game activity reloads orders left processing, and the paid one is then delivered.
		game.destroy();
		game = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
	}

	@Test
	public void sameOrderTwiceEndsAsDuplicate() throws Exception {
		RechargeActivity page = buy();
		// Clicking the bank a second time ends in the duplicate-order result and BuyFailure().
		click(page, 1);
		assertEquals("订单重复，请勿重复支付", result(page));
		assertTrue(ShadowSdkManager.calls.contains("BuyFailure()"));
	}

	@Test
	public void refusedOrderShowsTheOrderErrorToast() throws Exception {
		// A direct recharge with only a price and an empty subject is refused by the server, and
		// the page shows the order-error toast.
		SingleOperateCenter.getInstance().recharge(game.get(), "6", "");
		click(openPage(game), 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下单失败（缺少下单参数）", ShadowToast.getTextOfLatestToast());
	}

	/** Buys through the page and waits for the SMS timer of the new order. */
	private RechargeActivity buy() throws Exception {
		final RechargeActivity page = recharge(game);
		click(page, 0);
		// The countdown view appearing shows that the order was made.
		waitFor(() -> page.findViewById(FtnnRes.RId("left_time_text")) != null);
		return page;
	}
}
