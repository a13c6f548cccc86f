/*
 * Stands in for the 4399 secure payment app (cn.m4399.securepayment) on the device. Its service
 * cn.m4399.iab.IabService is this Im4399InAppBillingService: billing is supported; a purchase whose
 * signature checks is answered, signed with SdkSecurity, with the WeChat result the app holds:
 * unpaid unless a test's own call sets another (0 paid, -2 cancelled, else failed).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.m4399.iab.aidl.Im4399InAppBillingCallback;
import cn.m4399.iab.aidl.Im4399InAppBillingService;
import cn.m4399.iab.billing.IabResult;
import cn.m4399.recharge.utils.SdkSecurity;

import org.robolectric.shadows.ShadowPackageManager;

public class SecurePaymentApp extends Im4399InAppBillingService.Stub {
	public static final ComponentName SERVICE = new ComponentName("cn.m4399.securepayment", "cn.m4399.iab.IabService");
	private static Bundle answer;
	private Im4399InAppBillingCallback callback;

	/** Installs the app at the version code given and lets its service be bound; it answers unpaid. */
	public static void install(Application app, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = SERVICE.getPackageName();
		info.versionCode = versionCode;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		pm.addServiceIfNotPresent(SERVICE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE,
				new SecurePaymentApp());
		answer(-1, "订单未支付");
	}

	/** Sets the WeChat result of the next purchases; returns the signed answer. */
	public static Bundle answer(int code, String message) {
		answer = signed(code, message);
		return answer;
	}

	private static Bundle signed(int code, String message) {
		Bundle result = new Bundle();
		result.putInt("response_code", code);
		result.putString("response_message", message);
		SdkSecurity.signPurchase(result);
		return result;
	}

	@Override
	public int isBillingSupported(String pkg, String sdkVersion, String purchaseType) {
		return IabResult.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public void registerCallback(Im4399InAppBillingCallback callback) {
		this.callback = callback;
	}

	@Override
	public void unregisterCallback(Im4399InAppBillingCallback callback) {
		if (this.callback == callback) {
			this.callback = null;
		}
	}

	/** Answers later, on the main thread, as the app does once WeChat returns. */
	@Override
	public void purchase(String pkg, Bundle order) {
		final Im4399InAppBillingCallback target = callback;
		final Bundle result = SdkSecurity.validateResult(order) ? answer : signed(-1, "订单签名错误");
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				target.onResult(result);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
