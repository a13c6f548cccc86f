/*
 * Stands in for WeChat (com.tencent.mm) on the device: installed, it is the app the WeChat pays look for.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

public class WeChatApp {
	public static final String PACKAGE = "com.tencent.mm";

	public static void install(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
