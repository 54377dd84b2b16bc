/*
 * A ProgressDialog that shows a horizontal bar instead of a spinner.
 */
package com.cyrolor.network.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义的ProgressDialog,把ProgressDialog的风格改成水平进度条
 */
public class GalaProgressDialog extends ProgressDialog {

	public GalaProgressDialog(Context context) {
		super(context);

		// The style is set before show(), so it applies when the view is built.
		setProgressStyle(STYLE_HORIZONTAL);

	}
}
