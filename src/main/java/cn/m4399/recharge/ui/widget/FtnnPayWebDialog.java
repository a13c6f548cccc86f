/*
 * Shows a payment URL in a JavaScript-enabled WebView inside a dialog fragment and reports the
 * outcome through the callback set with setCallback. That callback must be set before the page
 * navigates, fails or is cancelled. A navigation whose URL contains "ac=display" is stopped, the
 * dialog is dismissed and the URL goes to onCaptureUrl; any other URL loads normally. A load error
 * dismisses the dialog and reports code 3003 with its looked-up message through onResult, and
 * cancelling calls onCancel.
 */
package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayWebDialogCallback;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付网页对话框：加载支付页面，捕获支付服务器的返回地址（ac=display）
 */
public class FtnnPayWebDialog extends DialogFragment {
    private PayWebDialogCallback callback;

    /**
     * The URL goes into the arguments Bundle, so onCreateView reads it back from there, including
     * after the fragment is recreated.
     */
    public static FtnnPayWebDialog newInstance(boolean isCardChannel, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        FtnnPayWebDialog dialog = new FtnnPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(PayWebDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every other URL itself, so ordinary page
                // navigation keeps working.
                if (!StringUtils.hasKeyword(url, "ac=display")) {
                    return false;
                }
                FtnnLog.v("FtnnPayWebDialog, captured: " + url);
                // The dialog is dismissed before the callback runs, so the callback sees the
                // dialog already closing.
                dismiss();
                callback.onCaptureUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                FtnnLog.v("FtnnPayWebDialog, load error: " + errorCode + ", " + description);
                dismiss();
                callback.onResult(3003, PayResult.codeToMessage(getActivity(), 3003));
            }
        });
        // Loading starts only after the client is attached, so the first navigation is already
        // watched for the capture keyword.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onCancel();
    }
}
