/*
 * Stands in for WeChat (com.tencent.mm) on the device: installed, it is the app the WeChat pays look for,
 * and weixin:// links open it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class WeChatApp {
	public static final String PACKAGE = "com.tencent.mm";

	public static void install(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = PACKAGE;
		launcher.activityInfo.name = PACKAGE + ".ui.LauncherUI";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("weixin://")), launcher);
	}
}
