/*
 * Starts each splash screen under Robolectric and checks that it shows its own tagged layout. The
 * logo screen's intent is passed on to build the second screen, so the test follows the chain logo
 * → Splash_Activity → AppActivity. At each step next() waits in real time until the screen has
 * both started its successor and begun finishing. It then checks that at least two seconds have
 * passed since the screen was built.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashScreensLeadToTheGameAfterTwoSecondsEach() throws Exception {
		// Taken before the activity is built, so the 2000 ms bound in next() also counts the time
		// setup() takes.
		long start = new Date().getTime();
		SplashLogoActivity logo = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
		assertEquals("logosplash", content(logo));
		// The logo screen must report the Back key as not handled (onKeyDown returns false).
		assertFalse(logo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent next = next(logo, start);
		assertEquals(Splash_Activity.class.getName(), next.getComponent().getClassName());

		start = new Date().getTime();
		// Built from the intent the logo screen started, so it receives whatever that intent
		// carries.
		Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class, next).setup().get();
		assertEquals("qdsplash", content(splash));
		assertEquals(AppActivity.class.getName(), next(splash, start).getComponent().getClassName());
	}

	/** The activity the screen starts when its timer ends, at least 2 s after start; the screen then finishes. */
	private static Intent next(Activity screen, long start) throws InterruptedException {
		// Polls up to 500 × 20 ms, about 10 s, stopping as soon as a started activity is queued
		// and the screen is finishing; on timeout the asserts below fail instead.
		for (int i = 0; i < 500 && (shadowOf(screen).peekNextStartedActivity() == null || !screen.isFinishing()); i++) {
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
		assertTrue(new Date().getTime() - start >= 2000);
		// Unlike the peek in the loop, this call consumes the queued intent.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Object content(Activity activity) {
		// The first child of the content frame is the root view passed to setContentView, whose
		// tag names the layout, e.g. "logosplash".
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTag();
	}
}
