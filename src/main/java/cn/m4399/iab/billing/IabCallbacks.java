package cn.m4399.iab.billing;

/**
 * The listeners of {@link IabHelper} and {@link ApkDownloader}.
 */
public interface IabCallbacks {

    /** Told when the connection to the billing service is made or has failed. */
    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    /** Told the checked answer of the secure payment module to a purchase. */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result);
    }

    /** Told when the secure payment module is usable, installed, or its upgrade has failed. */
    public interface OnUpgradeFinishedListener {
        void onUpgradeFinished(IabResult result);
    }
}
