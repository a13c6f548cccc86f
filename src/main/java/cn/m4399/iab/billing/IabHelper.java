/*
 * Binds to the billing service exported by the secure payment package and passes its calls and
 * results through IabCallbacks listeners as IabResult values. setup() binds and reports through
 * OnSetupFinishedListener. isBillingSupported() and launchPurchaseFlow() call the bound interface
 * directly, so onServiceConnected() must have run first, and dispose() unbinds. The binding
 * callbacks and these calls share the connected flag and billingService, and setup() disposes any
 * earlier binding before making a new one.
 */
package cn.m4399.iab.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.m4399.iab.aidl.Im4399InAppBillingCallback;
import cn.m4399.iab.aidl.Im4399InAppBillingService;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Super simple helper to deal with in-app billing stuff with remote
 * {@link Im4399InAppBillingService} and related APIs.
 * 
 */
public class IabHelper {
    private final String serviceAction = "cn.m4399.iab.IabService";
    private Context mContext;
    private Im4399InAppBillingService billingService;
    private Im4399InAppBillingCallback.Stub purchaseCallback;
    private ServiceConnection serviceConnection;
    /**
     * Set true as soon as bindService() succeeds, before the service is actually connected, and
     * cleared by dispose() or a disconnect.
     */
    private boolean connected;

    /**
     * Create a helper instance, connect it with
     * {@link IabHelper#setup(IabCallbacks.OnSetupFinishedListener)}.
     * 
     * @param context The environment.
     */
    public IabHelper(Context context) {
        mContext = context;
    }

    /**
     * Connect to the safe payment service. Note, you must call dispose()
     * when finished with this object to avoid leaking it.
     * 
     * @param listener the callback for result.
     */
    public void setup(final IabCallbacks.OnSetupFinishedListener listener) {
        // A second setup() unbinds the first connection, so only one ServiceConnection is bound at
        // a time.
        if (connected) {
            FtnnLog.v("IabHelper", "IAB helper is already set up. Shutdown it!");
            dispose();
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Success is reported only here, once the binder is available; a successful
                // bindService() call alone reports nothing.
                billingService = Im4399InAppBillingService.Stub.asInterface(service);
                FtnnLog.v("IabHelper", "Im4399InAppBillingService connected...");

                if (listener != null) {
                    IabResult result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK,
                            "Success to connect remote service");
                    listener.onSetupFinished(result);
                }
                connected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls that use billingService fail until setup() runs again.
                billingService = null;
                connected = false;
                FtnnLog.v("IabHelper", "Im4399InAppBillingService disconnected...");
            }
        };

        Intent bindService = new Intent();
        bindService.setClassName("cn.m4399.securepayment", serviceAction);
        // Resolving first separates a missing service (no_remote_service) from a bind that fails
        // (bind_service_error).
        if (mContext.getPackageManager().resolveService(bindService, 0) != null) {
            boolean opResult = false;
            try {
                // bindService() can throw SecurityException, for example when the service requires
                // a permission this app lacks; that is treated like a false return.
                opResult = mContext.bindService(bindService, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                e.printStackTrace();
                FtnnLog.e("%s", e.getMessage());
            }

            connected = opResult;
            if (!opResult && listener != null) {
                listener.onSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_ERROR,
                        getString("m4399_rec_iab_bind_service_error")));
            }
        } else if (listener != null) {
            listener.onSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_ERROR,
                    getString("m4399_rec_iab_no_remote_service")));
        }
    }

    /** Release resources and remove connection with the billing service. */
    public void dispose() {
        // Unbinding only while connected avoids unbindService() on a connection that is not bound,
        // which Android rejects with an exception; the connection object is dropped either way.
        if (connected) {
            if (mContext != null && serviceConnection != null) {
                mContext.unbindService(serviceConnection);
            }
            billingService = null;
            connected = false;
            FtnnLog.v("IabHelper", "Unbind the in-app billing service...");
        }
        serviceConnection = null;
    }

    public IabResult isBillingSupported(String purchaseType) {
        IabResult result = null;
        try {
            String pkg = getPackageName();
            // Sends the caller's package, the SDK version string and the purchase type. Any reply
            // other than BILLING_RESPONSE_RESULT_OK becomes a generic support error, and the raw
            // code is only logged.
            int supported = billingService.isBillingSupported(pkg, getString("m4399_rec_sdk_version"), purchaseType);
            if (supported != IabResult.BILLING_RESPONSE_RESULT_OK) {
                FtnnLog.v("IabHelper", "In-app billing is not supported " + purchaseType + ": "
                        + supported);
                result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_ERROR,
                        getString("m4399_rec_iab_support_error"));
            } else {
                result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK,
                        "In-app billing support " + purchaseType);
            }
        } catch (RemoteException e) {
            FtnnLog.v("IabHelper", "Set up remote service error: " + e.getMessage());
            // An IPC failure is returned as IAB_REMOTE_SVR_NOT_CONNECTED rather than thrown.
            result = new IabResult(IabResult.IAB_REMOTE_SVR_NOT_CONNECTED,
                    getString("m4399_rec_iab_remote_ipc_error"));
        }

        return result;
    }

    public void launchPurchaseFlow(final Activity activity, Bundle order,
            final IabCallbacks.OnPurchaseFinishedListener callback) {
        FtnnLog.v("IabHelper", "Launch in-app billing flow.");

        // Each purchase gets a new callback that replaces the field. It is registered before
        // purchase() so a quick result is not lost, and it unregisters itself after delivering one
        // result.
        purchaseCallback = new Im4399InAppBillingCallback.Stub() {
            @Override
            public void onResult(Bundle data) throws RemoteException {
                FtnnLog.v("IabHelper", "Received purchasing result: " + data.toString());
                IabResult purchaseResult = null;
                // A bundle that SdkSecurity.validateResult() rejects becomes
                // IAB_PURCHASE_CODE_ERROR, so its response_code is not passed on.
                if (SdkSecurity.validateResult(data)) {
                    purchaseResult = new IabResult(data.getInt("response_code"),
                            data.getString("response_message"));
                } else {
                    purchaseResult = new IabResult(IabResult.IAB_PURCHASE_CODE_ERROR,
                            getString("m4399_rec_iab_validate_error"));
                }
                callback.onPurchaseFinished(purchaseResult);

                if (billingService != null) {
                    billingService.unregisterCallback(purchaseCallback);
                }
            }
        };

        try {
            billingService.registerCallback(purchaseCallback);
        } catch (RemoteException e) {
            // If registration fails, the purchase is not attempted, so the listener gets one
            // result.
            callback.onPurchaseFinished(new IabResult(IabResult.IAB_BUY_INTENT_ERROR,
                    getString("m4399_rec_iab_validate_error")));
            return;
        }

        try {
            FtnnLog.v("IabHelper", "The order parameters: " + order);
            billingService.purchase(getPackageName(), order);
        } catch (RemoteException e) {
            // The registered callback is removed only by its own onResult(), so it is not
            // unregistered on this path.
            callback.onPurchaseFinished(new IabResult(IabResult.IAB_REMOTE_SVR_ERROR,
                    getString("m4399_rec_iab_remote_ipc_error")));
        }
    }

    private String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * An empty label returns null instead of looking up a resource.
     */
    private String getString(String resLabel) {
        return TextUtils.isEmpty(resLabel) ? null : FtnnRes.RStringStr(resLabel);
    }
}
