/*
 * Profile header that inflates its layout into itself. It keeps references to the avatar,
 * nickname, username, account type and inquiry bar views, and forwards taps on the switch-user
 * button to a registered listener.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

public class UserInfoView extends LinearLayout {

    private ImageView avatarView = null;
    private TextView nicknameView = null;
    private TextView usernameView = null;
    private ImageView accountTypeView = null;
    private SwitchUserListener switchUserListener;
    private InquiryBar inquiryBar = null;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        LayoutInflater li = LayoutInflater.from(c);
        View rootView = li.inflate(FtnnRes.RLayout("m4399_ope_view_user_info"), this);

        avatarView = (ImageView) rootView.findViewById(FtnnRes.RId("userinfo_avatar"));
        nicknameView = (TextView) rootView.findViewById(FtnnRes.RId("userinfo_nickname"));
        usernameView = (TextView) rootView.findViewById(FtnnRes.RId("userinfo_username"));
        // The button is kept only as a local, because its click handler is the only link to it
        // needed later.
        Button switchUser = (Button) rootView.findViewById(FtnnRes.RId("userinfo_switch_user"));
        accountTypeView = (ImageView) rootView.findViewById(FtnnRes.RId("userinfo_account_type"));
        inquiryBar = (InquiryBar) rootView.findViewById(FtnnRes.RId("inquiry_bar"));

        switchUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each tap, so it may be set or replaced after
                // construction, and a tap made before any listener is set does nothing.
                if (switchUserListener != null) {
                    switchUserListener.onSwitchUser();
                }
            }
        });
    }

    /**
     * Passing null makes taps do nothing again.
     */
    public void setSwitchUserListener(SwitchUserListener switchUserListener) {
        this.switchUserListener = switchUserListener;
    }

    /**
     * Implemented by the host to react when the user asks to switch accounts.
     */
    public interface SwitchUserListener {
        void onSwitchUser();
    }
}
