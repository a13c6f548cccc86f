/*
 * Stand-in for the LC SDK's loading dialog (a closed jar): a plain spinner.
 */
package com.LCSDK;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProgressDialog extends ProgressDialog {

	public LoadingProgressDialog(Context context) {
		super(context);
		setMessage("加载中...");
	}
}
