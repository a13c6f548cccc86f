package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashScreensLeadToTheGameAfterTwoSecondsEach() throws Exception {
		SplashLogoActivity logo = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
		assertEquals("logosplash", content(logo).getTag());
		assertFalse(logo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(logo).peekNextStartedActivity() == null);

		Thread.sleep(2500);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(Splash_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class, next).setup().get();
		assertEquals("qdsplash", content(splash).getTag());
		Thread.sleep(2500);
		assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
