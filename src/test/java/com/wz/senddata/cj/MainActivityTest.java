/*
 * Starts the server, presses buttons on the demo activity and checks the reply each one writes
 * into a shared text view.
 */
package com.wz.senddata.cj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cynelio.fxq.m4399.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsShowTheServersReply() throws Exception {
		StandinServer.start();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first reply carries a level from 1 to 5, so it is matched by pattern rather than
		// compared exactly.
		assertTrue(click(demo, R.string.cancel).matches("\\[\\{\"result\":1\\},\\{\"level\":[1-5]\\}\\]"));
		assertEquals("[{\"result\":1}]", click(demo, R.string.processing));
		assertEquals("[{\"codeID\":5}]", click(demo, R.string.m4399_default_content_description));
	}

	/** Clicks a button and waits for the reply to show in the text view. */
	private static String click(MainActivity demo, int button) throws InterruptedException {
		// The reply view is emptied first, so any text it gets afterwards is the new reply.
		TextView reply = (TextView) demo.findViewById(R.string.confirm_title);
		reply.setText("");
		demo.findViewById(button).performClick();
		// Polls up to 500 times, idling the main looper and sleeping 20 ms each time, about ten
		// seconds in all; after that it returns whatever text is there, possibly none.
		for (int i = 0; i < 500 && reply.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return reply.getText().toString();
	}
}
