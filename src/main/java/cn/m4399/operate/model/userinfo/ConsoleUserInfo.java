/*
 * Keeps a user id in a dot-file. load fills uid from the external-storage copy and falls back to
 * the app cache copy, while save writes only the external file. The server serial is always "0".
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

public class ConsoleUserInfo extends UserInfo {

    public ConsoleUserInfo() {
        uid = "";
    }

    @Override
    public void load(Context c) {
        // Reads only while uid is empty, so an id already held is never replaced by file contents.
        if (TextUtils.isEmpty(uid)) {
            uid = FtnnIOUtils.readFile(FtnnIOUtils.getExternalFile(".ftnncuid"));
            if (TextUtils.isEmpty(uid)) {
                uid = FtnnIOUtils.readFile(FtnnIOUtils.getCacheFile(c, ".ftnncuid"));
            }
        }
        FtnnLog.d("Read uid: " + uid);
    }

    @Override
    protected void save() {
        FtnnIOUtils.writeFile(FtnnIOUtils.getExternalFile(".ftnncuid"), uid);
    }

    @Override
    public String toString() {
        return "ConsoleUserInfo: [" + uid + "]";
    }

    @Override
    public String getServerSerial() {
        return "0";
    }
}
