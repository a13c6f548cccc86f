package org.cocos2dx.cpp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.cocos2dx.cpp.ShadowSdkManager.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.ui.activity.RechargeActivity;

import com.LCSDK.LoadingProgressDialog;
import com.SyriTo.ServiceControler;
import com.gu.game.sdk.CasgameInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/** The game's calls into SdkManager, made here in the C++ game's place, on a game started with a China Telecom SIM. */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
	/**
	 * Kept for the quit test, which checks that this activity finishes.
	 */
	private AppActivity game;

	@Before
	public void startGame() throws Exception {
		// Idempotent: the server stays up across tests and is only stopped inside the failed-reply
		// test.
		StandinServer.start();
		game = start("46003");
		// Startup alone records 31 calls, which would otherwise lead every list asserted below.
		calls.clear();
		unguard();
	}

	@After
	public void resetStatics() throws Exception {
		unguard();
		// These switches and prelongTim are statics that a new activity does not reset, so each
		// test restores them to 0 here.
		ServiceControler.j1 = ServiceControler.h1 = ServiceControler.g1 = 0;
		ServiceControler.d1 = ServiceControler.d2 = ServiceControler.c1 = 0;
		SdkManager.prelongTim = 0;
		CasgameInterface.setPaid(false);
	}

	@Test
	public void startUpSetsTheOperatorFromTheSimAndSendsTheSwitches() {
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String[] sims = { "46000", "46001", "46003" };
		for (int type = 1; type <= 3; type++) {
			calls.clear();
			start(sims[type - 1]);
			assertEquals(type, SdkManager.type);
			// Expected operator value: SIM type 1 sends 1, type 2 sends 3 and type 3 sends 4.
			assertEquals("SetOperatorType(" + (type == 1 ? 1 : type + 1) + ")", calls.get(0));
			assertTrue(calls.toString().contains("SetPayTextClearDimType(2), SetPayButtonSizeType(2), SetQuitPackage(0), "
					+ "SetPayButtonTextType(2), SetKey(1), SetReward(0), SetAuditPackage0(20), SetAuditPackageA1(0)"));
			assertEquals(31, calls.size());
		}
		// With no active network, startup shows a "please connect" alert instead of proceeding
		// silently.
		offline();
		start("46003");
		assertEquals("请联网:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void setParamSendsTheBranchOfEachSwitch() throws Exception {
		// Type 1 is what SIM 46000 sets at startup.
		SdkManager.type = 1;
		// With j1 = 1 the operator value becomes 2 instead of the 1 sent at startup for type 1.
		assertParam("j1", 1, "SetOperatorType(2)");
		assertParam("h1", 1, "SetPayTextClearDimType(1), SetPayButtonSizeType(1)");
		assertParam("g1", 1, "SetPayButtonTextType(1)");
		assertParam("g1", 2, "SetPayButtonTextType(2)");
		// d2 and d1 both send SetReward(1) but differ: d2 sends A2 0 and C1 0; d1 sends A2 20,
		// before A1, and C1 1.
		assertParam("d2", 1, "SetReward(1), SetAuditPackage0(20), SetAuditPackageA1(1), SetAuditPackageA2(0), "
				+ "SetAuditPackageB1(1), SetAuditPackageB2(20), SetAuditPackageC1(0)");
		assertParam("d1", 1, "SetReward(1), SetAuditPackage0(20), SetAuditPackageA2(20), SetAuditPackageA1(1), "
				+ "SetAuditPackageB1(1), SetAuditPackageB2(20), SetAuditPackageC1(1)");
	}

	@Test
	public void telecomPurchaseConfirmedPaysThroughTheLcSdk() throws Exception {
		SdkManager.setSMS(3);
		idle();
		assertEquals("尊敬的玩家，您即将购买一包钻石道具,资费4.0元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(BUTTON_POSITIVE);
		// Index 0 is the confirm alert; the loading dialog was shown and already dismissed, and
		// since the LC SDK reports unpaid, this first purchase ends in BuyFailure.
		assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof LoadingProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
		// Makes the LC SDK report the next purchase as paid, giving BuySuccess.
		CasgameInterface.setPaid(true);
		buy(3, BUTTON_POSITIVE);
		buy(3, BUTTON_NEGATIVE);
		assertEquals(asList("BuyFailure()", "BuySuccess()", "BuyFailure()"), calls);
	}

	@Test
	public void secondPurchaseWithinASecondIsIgnored() throws Exception {
		SdkManager.setSMS(3);
		// This call is within a second of the first, so it shows no dialog; unguard() ran only
		// before the first call.
		SdkManager.setSMS(3);
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Thread.sleep(1100);
		SdkManager.setSMS(3);
		idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void operatorAndSwitchesChooseBetweenPayingNowAndWaiting() throws Exception {
		SdkManager.prelongTim = new Date().getTime(); // a purchase just now: toPay waits 18-19 s
		assertTrue(waits("46000")); // China Mobile
		// Advances the main looper's clock past the 18–19 s wait, so the delayed payment runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertEquals(RechargeActivity.class.getName(), // then pays through 4399
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(waits("46001")); // China Unicom
		// Telecom SIMs and an empty SIM code pay at once without the wait dialog.
		assertFalse(waits("46003"));
		assertFalse(waits(""));
		// For China Mobile, g1 and h1 set together skip the wait; for China Unicom, c1 = 1 does.
		ServiceControler.g1 = ServiceControler.h1 = 1;
		assertFalse(waits("46000"));
		ServiceControler.g1 = ServiceControler.h1 = 0;
		ServiceControler.c1 = 1;
		assertFalse(waits("46001"));
	}

	@Test
	public void offlinePurchaseFailsWithAToast() throws Exception {
		offline();
		buy(3, BUTTON_POSITIVE);
		assertEquals(asList("BuyFailure()"), calls);
		assertEquals("支付失败，请检查联网配置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payTestConfirmBuysAndCancelFails() {
		SdkManager.PayTest();
		click(BUTTON_POSITIVE);
		SdkManager.PayTest();
		click(BUTTON_NEGATIVE);
		assertEquals(asList("BuySuccess()", "BuyFailure()"), calls);
	}

	@Test
	public void quitCancelledStaysAndConfirmedEndsTheGame() {
		SdkManager.QuitGame();
		click(BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		SdkManager.QuitGame();
		click(BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void redeemLotteryAndInfoAnswerWithTheServersReply() throws Exception {
		SdkManager.SendRedeemCode("FXQVIP88");
		SdkManager.SendLottery();
		// The phone check accepts 1, a digit 3–9 and nine more digits: "13800138000" gives 1,
		// "12345" gives 0.
		SdkManager.SendInfo("13800138000");
		SdkManager.SendInfo("12345");
		await(4);
		assertTrue(calls.containsAll(asList("GetRedeemResult(15)", "GetInfoResult(1)", "GetInfoResult(0)")));
		// The lottery draws a level from 1 to 5, so only its range is asserted.
		assertTrue(calls.toString().matches(".*GetLotteryResult\\(1, [1-5]\\).*"));
	}

	@Test
	public void unexpectedOrFailedRepliesGiveErrorResults() throws Exception {
		SdkManager.SendRedeemCode(""); // the server answers an error object, not the array
		await(1);
		assertEquals("GetRedeemResult(992)", calls.get(0));
		calls.clear();
		// With the server down each request fails; the finally block restarts it so later tests
		// still reach it.
		StandinServer.stop();
		try {
			SdkManager.SendRedeemCode("FXQ2016");
			SdkManager.SendLottery();
			SdkManager.SendInfo("13800138000");
			await(3);
		} finally {
			StandinServer.start();
		}
		assertTrue(calls.containsAll(asList("GetRedeemResult(0)", "GetLotteryResult(0, 0)", "GetInfoResult(0)")));
	}

	private static AppActivity start(String sim) {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the activity is built, because AppActivity reads the SIM operator during
		// setup().
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is how SdkManager sees the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Lets the next purchase through the click guard without waiting a second. */
	private static void unguard() throws Exception {
		// lastClickTime is private, so it is set by reflection; 0 makes the time since the last
		// click exceed the one-second guard.
		Field last = SdkManager.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	private static void buy(int item, int button) throws Exception {
		unguard();
		SdkManager.setSMS(item);
		idle();
		click(button);
	}

	/** Whether a purchase with this SIM waits in toPay (its "please wait" dialog) instead of paying at once. */
	private static boolean waits(String sim) throws Exception {
		start(sim);
		unguard();
		SdkManager.setSMS(3);
		idle();
		// Only the toPay wait leaves a ProgressDialog as the latest dialog; paying at once leaves
		// the confirm alert.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
	}

	private static void assertParam(String name, int value, String sent) throws Exception {
		// getField finds only public fields; the switch is put back to 0 before asserting, so the
		// next call starts from all switches off.
		ServiceControler.class.getField(name).setInt(null, value);
		calls.clear();
		SdkManager.setParam();
		ServiceControler.class.getField(name).setInt(null, 0);
		// The recorded list is the failure message.
		assertTrue(calls.toString(), calls.toString().contains(sent));
	}

	private static void click(int button) {
		// Idling after the click runs whatever the button's handler posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(int count) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s; on timeout it returns quietly and the caller's
		// assert fails.
		for (int i = 0; i < 500 && calls.size() < count; i++) {
			idle();
			Thread.sleep(20);
		}
	}
}
