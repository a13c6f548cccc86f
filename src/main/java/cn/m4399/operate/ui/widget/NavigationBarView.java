/*
 * Navigation bar container that inflates its layout into itself and keeps references to the title
 * text and the right-side view group for callers in the same package.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class NavigationBarView extends LinearLayout {

    LinearLayout rightViewGroup = null;
    TextView titleView = null;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        LayoutInflater li = LayoutInflater.from(c);
        // Passing this as root attaches the layout, so rootView is this view and the lookups
        // search its inflated children.
        View rootView = li.inflate(FtnnRes.RLayout("m4399_ope_view_navigation_bar"), this);

        rightViewGroup = (LinearLayout) rootView.findViewById(FtnnRes.RId("navigation_right_view_group"));
        titleView = (TextView) rootView.findViewById(FtnnRes.RId("navigation_title"));
    }


}
