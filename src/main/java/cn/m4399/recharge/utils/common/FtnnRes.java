/*
 * Resolves resource IDs by name and type at run time, using the context from RechargeSettings.
 * That context must be set before any call. Each R method wraps getId with a fixed resource type.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;

/**
 * Looks resources up by name in the application context that
 * {@code OperateCenterConfig.Builder} handed to {@link RechargeSettings}.
 */
public class FtnnRes {

    public static int RStyle(String name) {
        return getId(name, "style");
    }

    public static int RId(String name) {
        return getId(name, "id");
    }

    public static int RLayout(String name) {
        return getId(name, "layout");
    }

    public static int RDrawable(String name) {
        return getId(name, "drawable");
    }

    public static int RString(String name) {
        return getId(name, "string");
    }

    public static String RStringStr(String name) {
        return context().getString(RString(name));
    }

    private static int getId(String name, String type) {
        Context context = context();
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package, so a misspelled name shows up later as an invalid ID.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Context context() {
        return RechargeSettings.getSettings().getAppContext();
    }
}
