/*
 * Holds a signed-in account's fields and mirrors them in OperateSettings. load pulls each field
 * from the shared properties by key, then calls save, which writes the same keys back, so keys
 * that were missing get stored with their defaults. The object can also travel as a Parcel: the
 * Parcel constructor reads the ten strings in exactly the order writeToParcel writes them.
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.m4399.operate.core.OperateSettings;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.HashMap;

public class OnlineUser extends UserInfo implements Parcelable {
    private String state = "";
    private String code = "";
    private String name = "";
    private String nick = "";
    private String bindedPhone = "";
    /**
     * Stays "0" until load reads SERVER_SERIAL, matching the fixed value ConsoleUserInfo returns.
     */
    private String serverSerial = "0";
    private String extra = "";
    private String accessToken = "";
    private String accountType = "ACCOUNT_TYPE_4399";

    public OnlineUser() {
        uid = "";
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads silently moves values
     * into the wrong fields.
     */
    public OnlineUser(Parcel in) {
        state = in.readString();
        code = in.readString();
        name = in.readString();
        nick = in.readString();
        uid = in.readString();
        bindedPhone = in.readString();
        serverSerial = in.readString();
        extra = in.readString();
        accessToken = in.readString();
        accountType = in.readString();
    }

    @Override
    public void load(Context c) {
        state = getProperty("state", "");
        code = getProperty("code", "");
        name = getProperty("USER_NAME", "");
        nick = getProperty("NICK", "");
        uid = getProperty("UID", "");
        bindedPhone = getProperty("bindedphone", "");
        serverSerial = getProperty("SERVER_SERIAL", "0");
        // extra has no settings key, so load always resets it to empty and save leaves it out.
        extra = "";
        accessToken = getProperty("access_token", "");
        // The default here is "4399", not the field initializer's "ACCOUNT_TYPE_4399", so an
        // account loaded without this key differs from a freshly constructed one.
        accountType = getProperty("account_type", "4399");
        FtnnLog.d("UserInfo", "UserInfo inited: " + toString());
        save();
    }

    @Override
    protected void save() {
        HashMap<String, String> map = new HashMap<>();
        map.put("USER_NAME", name);
        map.put("NICK", nick);
        map.put("UID", uid);

        map.put("access_token", accessToken);
        map.put("state", state);
        map.put("code", code);

        map.put("bindedphone", bindedPhone);
        map.put("account_type", accountType);
        map.put("SERVER_SERIAL", serverSerial);

        // All nine keys go in one setProperties call; they must stay identical to the keys read in
        // load, or values will not round-trip.
        OperateSettings.getInstance().setProperties(map);
    }

    @Override
    public String toString() {
        return "OlineUserInfo: [" + state + ", " + code + ", " + name + ", " + nick + ", "
                + uid + ", " + bindedPhone + ", " + serverSerial + ", " + extra + ", " + accessToken + "," + accountType + "]";
    }

    //**********  iml for Parcelable   ********************************************//
    public static final Creator<OnlineUser> CREATOR = new Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel in) {
            return new OnlineUser(in);
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(uid);
        dest.writeString(bindedPhone);
        dest.writeString(serverSerial);
        dest.writeString(extra);
        dest.writeString(accessToken);
        dest.writeString(accountType);
    }

    @Override
    public String getServerSerial() {
        return serverSerial;
    }
}
