/*
 * Tests for loading user info. An online user is read from the operate settings' properties, then
 * rebuilt from a Parcel. A console user is read from files in external storage and the cache
 * directory, then saved.
 */
package cn.m4399.operate.model.userinfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.core.OperateSettings;
import cn.m4399.recharge.utils.common.FtnnIOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new OperateCenterConfig.Builder(app).build();
    }

    @Test
    public void onlineUserLoadsSavesAndParcels() {
        HashMap<String, String> props = new HashMap<>();
        props.put("UID", "1001");
        props.put("NICK", "飞行球");
        // The properties hold only UID and NICK; with no serial among them the user reads back
        // "0", and loading sets account_type to "4399".
        OperateSettings.getInstance().setProperties(props);

        OnlineUser user = new OnlineUser();
        user.load(app);
        assertEquals("1001", user.getUid());
        assertEquals("0", user.getServerSerial());
        assertEquals("4399", OperateSettings.getInstance().getProperty("account_type", ""));

        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy is compared through toString, so every field toString prints must survive the
        // round trip.
        assertEquals(user.toString(), OnlineUser.CREATOR.createFromParcel(parcel).toString());
    }

    @Test
    public void consoleUserReadsExternalFileThenCacheAndSaves() {
        File external = new File(Environment.getExternalStorageDirectory(), ".ftnncuid");
        FtnnIOUtils.writeFile(new File(app.getCacheDir(), ".ftnncuid"), "cached");
        ConsoleUserInfo user = new ConsoleUserInfo();
        user.load(app);
        // With only the cache file written, load takes its uid.
        assertEquals("cached", user.getUid());

        user.save();
        assertEquals("cached", FtnnIOUtils.readFile(external));
        FtnnIOUtils.writeFile(external, "external");
        user = new ConsoleUserInfo();
        user.load(app);
        // Once the external file exists, its uid wins over the cache file's.
        assertEquals("external", user.getUid());
    }
}
