/*
 * Stores string properties in a private SharedPreferences file through one shared instance. Every
 * call looks the preferences up again from the context held by RechargeSettings, so that context
 * must be present. setProperties writes all entries in one synchronous commit; an empty map
 * commits no changes.
 */
package cn.m4399.operate.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.recharge.RechargeSettings;

import java.util.Map;

/**
 * The user's properties, kept in the application's SharedPreferences.
 */
public class OperateSettings {
    private static final String PREFS_NAME = "m4399_operate_settings";
    private static final OperateSettings sInstance = new OperateSettings();

    public static OperateSettings getInstance() {
        return sInstance;
    }

    public String getProperty(String name, String defaultValue) {
        return prefs().getString(name, defaultValue);
    }

    public void setProperties(Map<String, String> properties) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return RechargeSettings.getSettings().getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
