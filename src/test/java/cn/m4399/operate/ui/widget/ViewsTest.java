/*
 * Checks that NavigationBarView and UserInfoView can be built from an empty attribute set inside
 * one layout. It checks that one of them has an InquiryBar under inquiry_bar, and that the
 * switch-user button calls the listener.
 */
package cn.m4399.operate.ui.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Set by the switch-user listener; false until it fires.
     */
    private boolean switched;

    @Test
    public void viewsInflateInALayoutAndSwitchUser() {
        // The config is built before the views are made and looked up through FtnnRes.
        new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication()).build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        NavigationBarView bar = new NavigationBarView(activity, Robolectric.buildAttributeSet().build());
        UserInfoView user = new UserInfoView(activity, Robolectric.buildAttributeSet().build());
        screen.addView(bar);
        screen.addView(user);
        // Both views sit in the activity's content, so findViewById on the activity reaches their
        // children.
        activity.setContentView(screen);

        assertTrue(activity.findViewById(FtnnRes.RId("navigation_title")) != null);
        assertTrue(activity.findViewById(FtnnRes.RId("inquiry_bar")) instanceof InquiryBar);
        user.setSwitchUserListener(new UserInfoView.SwitchUserListener() {
            @Override
            public void onSwitchUser() {
                switched = true;
            }
        });
        activity.findViewById(FtnnRes.RId("userinfo_switch_user")).performClick();
        assertTrue(switched);
    }
}
