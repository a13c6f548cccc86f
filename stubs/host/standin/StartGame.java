/*
 * Starts the game (README: mvn -q test -Dtest=StartGame). Robolectric is the Android host and this
 * class does the host's part: it starts the stand-in servers, launches the manifest's launcher
 * activity as Android would, lets each screen's timer run (real threads), follows each activity it
 * starts up to the game's AppActivity, and prints each screen's views and the calls the native game
 * received. Not a test: surefire's default patterns leave it out of `mvn test`.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowSdkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		StandinServer.start();
		ShadowSdkManager.calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		WeChatApp.install(RuntimeEnvironment.getApplication());
		SecurePaymentApp.install(RuntimeEnvironment.getApplication(), 3);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = show(intent);
		while (!(screen instanceof AppActivity)) {
			// Robolectric records an activity started with startActivity but does not start it,
			// unlike Android, which launches it. So this loop runs the main looper until an
			// activity is recorded, and then starts that activity itself.
			while (shadowOf(screen).peekNextStartedActivity() == null) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			screen = show(shadowOf(screen).getNextStartedActivity());
		}
		System.out.println("native game received:");
		for (String call : ShadowSdkManager.calls) {
			System.out.println("  " + call);
		}
	}

	/** Starts the activity the intent names and prints its views. */
	static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen " + type.getName() + ":");
		print(screen.findViewById(android.R.id.content), "  ");
		return screen;
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
