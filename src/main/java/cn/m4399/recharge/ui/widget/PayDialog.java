/*
 * An alert dialog whose only button is a positive one labelled with the platform's "OK" string.
 * Because its listener is null, a tap just closes the dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 充值中的提示框
 */
public class PayDialog extends AlertDialog {

    public PayDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
    }
}
