/*
 * Adds forwarding of postOnAnimation to the View's API 16 method, keeping the API 14 forwarding
 * inherited from ViewHelper14.
 */
package com.cyrolor.ui.utils.v16;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.View;

import com.cyrolor.ui.utils.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {

    public ViewHelper16(View view) {
        super(view);
    }

    @Override
    @TargetApi(VERSION_CODES.JELLY_BEAN)
    public void postOnAnimation(Runnable action) {
        view.postOnAnimation(action);
    }

}
