package cn.m4399.iab.aidl;

import android.os.Bundle;
import cn.m4399.iab.aidl.Im4399InAppBillingCallback;

/** The in-app billing service of the 4399 secure payment module (cn.m4399.securepayment). */
interface Im4399InAppBillingService {
    int isBillingSupported(String pkg, String sdkVersion, String purchaseType);

    void registerCallback(Im4399InAppBillingCallback callback);

    void unregisterCallback(Im4399InAppBillingCallback callback);

    void purchase(String pkg, in Bundle order);
}
