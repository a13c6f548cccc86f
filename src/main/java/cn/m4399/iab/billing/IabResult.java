/*
 * Pairs a numeric outcome code with a message for the billing and upgrade listeners. For
 * purchases, the code comes straight from the remote service's response_code; otherwise it is one
 * of the constants here.
 */
package cn.m4399.iab.billing;

/**
 * Represents the result of an IAB operation.
 * 
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 2;
    // Billing response codes
    public static final int IAB_REMOTE_SVR_ERROR = 3;
    public static final int IAB_REMOTE_SVR_NOT_CONNECTED = 6;
    public static final int IAB_BUY_INTENT_ERROR = 5;
    public static final int IAB_PURCHASE_CODE_ERROR = 13;

    public static final int IAB_DOWNLOADED_NOT_VALID = 9;
    public static final int IAB_DOWNLOADED_FILE_OK = 7;
    public static final int IAB_DOWNLOADED_FILE_MISS = 8;
    public static final int IAB_UPGRADE_ERROR = 11;

    private int code;
    private String message;

    public IabResult(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; every other code, including IAB_DOWNLOADED_FILE_OK (7), is a
     * failure here.
     */
    public boolean isSuccess() {
        return code == BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult [mCode=" + code + ", mMessage=" + message + "]";
    }
}
