/*
 * Checks purchases routed through the Wo store. Each test sets the SIM before the game activity is
 * built, and buy starts a purchase with SdkManager.setSMS and runs the main looper. Results are
 * read from the messages logged under the Unipay tag and from the SDK manager's calls list, which
 * is cleared after setup.
 */
package com.SyriTo;

import static java.util.Arrays.asList;
import static org.cocos2dx.cpp.ShadowSdkManager.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.SdkManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Purchases through the Wo store, on a game started with a China Unicom SIM. */
@RunWith(RobolectricTestRunner.class)
public class WoShangDianTest {
	private TelephonyManager phone;
	private AppActivity game;

	@Before
	public void startWithUnicomSim() {
		phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("46001");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		calls.clear();
	}

	@Test
	public void unicomSimPaysTheWoPriceAndNameOfTheCode() throws Exception {
		// Utils.setPaid sets whether the next payment reports paid, so item 21 succeeds and item 1
		// fails.
		Utils.setPaid(true);
		buy(21);
		Utils.setPaid(false);
		buy(1);
		assertEquals(asList("pay 10 for 召唤炫影-枫叶: paid", "pay 0.1 for 飞行球家族新成员 : unpaid"), unipay());
		assertEquals(asList("BuySuccess()", "BuyFailure()"), calls);
	}

	@Test
	public void withoutSimTheWoStoreWindowOpensOrAHintShows() throws Exception {
		// Without a SIM, item 21 opens the store's pay window and item 13 only shows the hint
		// toast; the game gets no call in either case.
		shadowOf(phone).setSimOperator("");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		buy(21);
		buy(13); // no Unicom code, so no spid
		assertEquals(asList("Wo store pay window for spid 021"), unipay());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请用沃商店支付", ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void preorderPaysAQuickPayItemAtItsQuickPayPriceAndName() {
		// A preorder of code 007 pays at its quick-pay price and name, and because it is unpaid it
		// ends in BuyFailure().
		SDK_WoShangDian.preorder(game, "007");
		idle();
		assertEquals(asList("pay 6 for 一大袋钻石: unpaid"), unipay());
		assertEquals(asList("BuyFailure()"), calls);
	}

	/** The game's purchase, past the click guard of the one before. */
	private static void buy(int item) throws Exception {
		// Sets the private static lastClickTime to 0 by reflection so the double-click guard lets
		// each purchase through without sleeping.
		Field last = SdkManager.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		SdkManager.setSMS(item);
		idle();
	}

	private static List<String> unipay() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unipay")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
