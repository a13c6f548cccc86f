/*
 * Base for user records: subclasses fill uid in load and persist it in save, and getProperty
 * forwards a key and default to OperateSettings.
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;

import cn.m4399.operate.core.OperateSettings;

/**
 * 初始化用户信息，并且负责用户信息的更新。
 */
public abstract class UserInfo {

    protected String uid;

    public abstract void load(Context c);

    protected abstract void save();

    protected String getProperty(String name, String defaultValue) {
        return OperateSettings.getInstance().getProperty(name, defaultValue);
    }

    public String getUid() {
        return uid;
    }

    public abstract String getServerSerial();
}
