/*
 * A ProgressDialog that switches to the horizontal bar style as soon as it is constructed.
 */
package com.cyrolor.uibase;

import android.app.ProgressDialog;
import android.content.Context;

public class GalaProgressDialog extends ProgressDialog {

    public GalaProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

}
