/*
 * Forwards scroll-position setting and hardware-acceleration queries straight to the wrapped
 * View's own methods, which the annotations mark as API 14 and API 11.
 */
package com.cyrolor.ui.utils.v14;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.View;

import com.cyrolor.ui.utils.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(View view) {
        super(view);
    }

    @Override
    @TargetApi(VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @Override
    @TargetApi(VERSION_CODES.HONEYCOMB)
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }

}
