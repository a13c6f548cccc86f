/*
 * Starts the data-sending demo screen, com.wz.senddata.cj.MainActivity (README: mvn -q test
 * -Dtest=StartDataDemo). Robolectric is the Android host and this class does the host's part: it
 * starts the stand-in servers, starts the screen by its component as Android would, and prints its
 * views (its buttons send to the game data server). It clicks nothing. Not a test: surefire's
 * default patterns leave it out of `mvn test`.
 */
package standin;

import android.content.Intent;

import com.wz.senddata.cj.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartDataDemo {

	@Test
	public void start() throws Exception {
		StandinServer.start();
		StartGame.show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}
}
