/*
 * Shows an error code and message with one close button. The constructor builds the params and
 * calls display at once, so the dialog is ready to show when construction returns.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 显示错误码与错误信息的对话框
 */
public class ErrorDialog extends CommonDialog {

    public ErrorDialog(Context c, int errorCode, String errorMessage) {
        super(c);

        DialogParams params = buildParams(errorCode, errorMessage);

        // Only a left listener is given, so the single button is placed on the left, and a tap
        // dismisses the dialog.
        displayWithListeners(params, null, new LeftClickListener() {
            @Override
            public void onLeftClick() {
                dismiss();
            }
        });
    }

    private DialogParams buildParams(int errorCode, String errorMessage) {
        DialogParams d = new DialogParams();
        d.title = getString("m4399_ope_check_error");
        d.buttons = new String[]{getString("m4399_ope_close")};
        d.iconRes = FtnnRes.RDrawable("m4399_ope_account_type_sina_weibo");
        // The message has two lines: the formatted code, then the formatted text.
        d.message = String.format(getString("m4399_ope_result_code"), errorCode) + "\n" + String.format(getString("m4399_ope_result_msg"), errorMessage);

        return d;
    }

    private String getString(String str) {
        return FtnnRes.RStringStr(str);
    }
}
