package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar of the user-info view where the order inquiry shows.
 */
public class InquiryBar extends LinearLayout {

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
