package cn.m4399.iab.aidl;

import android.os.Bundle;

/** The answer of the secure payment module to a purchase. */
interface Im4399InAppBillingCallback {
    void onResult(in Bundle data);
}
