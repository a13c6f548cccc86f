package com.SyriTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.model.order.InquiryOrder;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.order.OrderProvider;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
import standin.StandinServer;

/** The game buys through the 4399 recharge page (China Mobile SIM). */
@RunWith(RobolectricTestRunner.class)
public class SDK_SisanjiuTest {
	private ActivityController<AppActivity> game;

	@Before
	public void startGame() throws Exception {
		// each game runs in a process of its own: end the inquiry threads that earlier games left
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(InquiryDispatcher.class.getName() + "$")) {
				thread.stop();
			}
		}
		StandinServer.start();
		ShadowSdkManager.calls.clear();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		game = Robolectric.buildActivity(AppActivity.class).setup();
	}

	@After
	public void quitGame() {
		game.destroy();
	}

	@Test
	public void chinaMobileBuyOpensTheRechargePageWithThePriceAndNameOfTheCode() throws Exception {
		Thread.sleep(SdkManager.MIN_CLICK_DELAY_TIME); // past the double-click guard of an earlier test's purchase
		SdkManager.setSMS(3);
		shadowOf(Looper.getMainLooper()).idle();
		RechargeActivity page = openPage();
		assertEquals("4", OrderInfo.getCurrent().getMoney());
		assertEquals("一包钻石", OrderInfo.getCurrent().getSubject());
		GridView channels = (GridView) page.findViewById(FtnnRes.RId("payment_gridview"));
		assertEquals(7, channels.getAdapter().getCount());
		assertEquals("工商银行", channels.getAdapter().getItem(0).toString());
	}

	@Test
	public void bankPayMakesTheOrderWaitsForTheSmsThenShowsProcessing() throws Exception {
		RechargeActivity page = buy("6", "一小箱金币", 0);
		PayServer.Order order = PayServer.lastOrder();
		assertEquals("11", order.fields.get("channel"));
		assertEquals("6", order.fields.get("money"));
		assertEquals("ICBC", order.fields.get("pay_bank"));
		assertEquals(order.id, stored(OrderStatus.PROCESSING));
		assertTrue(text(page, "left_time_text").contains(order.id));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("订单处理中，支付结果将稍后通知", text(page, "pay_result"));
		// the pay-finished listener reached the game's onRechargeFinished
		assertTrue(ShadowSdkManager.calls.contains("BuyFailure()"));
		page.findViewById(FtnnRes.RId("return_game")).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void paidOrderIsDeliveredStoredNotifiedAndAcknowledged() throws Exception {
		buy("6", "一小箱金币", 0);
		final PayServer.Order order = PayServer.lastOrder();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> order.queries > 0);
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
		buy("6", "一小箱金币", 0);
		PayServer.markPaid(PayServer.lastOrder().id);
		game.destroy();
		game = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> ShadowSdkManager.calls.contains("BuySuccess()"));
	}

	@Test
	public void sameOrderTwiceEndsAsDuplicate() throws Exception {
		RechargeActivity page = buy("6", "一小箱金币", 0);
		click(page, 1);
		waitFor(() -> page.findViewById(FtnnRes.RId("pay_result")) != null);
		assertEquals("订单重复，请勿重复支付", text(page, "pay_result"));
		assertTrue(ShadowSdkManager.calls.contains("BuyFailure()"));
	}

	@Test
	public void refusedOrderShowsTheOrderErrorToast() throws Exception {
		SingleOperateCenter.getInstance().recharge(game.get(), "6", "");
		click(openPage(), 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下单失败（缺少下单参数）", ShadowToast.getTextOfLatestToast());
	}

	/** Buys through the page and waits for the SMS timer of the new order. */
	private RechargeActivity buy(String money, String subject, int channel) throws Exception {
		SingleOperateCenter.getInstance().recharge(game.get(), money, subject);
		final RechargeActivity page = openPage();
		click(page, channel);
		waitFor(() -> page.findViewById(FtnnRes.RId("left_time_text")) != null);
		return page;
	}

	private RechargeActivity openPage() {
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
	}

	private static void click(RechargeActivity page, int position) {
		((GridView) page.findViewById(FtnnRes.RId("payment_gridview"))).performItemClick(null, position, position);
	}

	private static String text(RechargeActivity page, String id) {
		return ((TextView) page.findViewById(FtnnRes.RId(id))).getText().toString();
	}

	private static String stored(OrderStatus status) {
		InquiryOrder[] orders = OrderProvider.getInstance().queryOrders(status);
		return orders.length == 1 ? orders[0].getOrderId() : null;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
