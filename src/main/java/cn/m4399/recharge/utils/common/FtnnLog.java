package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * The SDK's log: a message with optional format arguments under the SDK's
 * tag, or a message under the caller's own tag.
 */
public class FtnnLog {
    private static final String TAG = "FtnnLog";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void wtf(String fmt, Object... args) {
        Log.wtf(TAG, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        return args.length == 0 ? fmt : String.format(fmt, args);
    }
}
