package com.cyrolor.ui.utils;

import android.view.View;

/**
 * View operations that differ by platform version; the helpers in v14 and v16 override them.
 */
public class ViewHelperFactory {

    /**
     * Versions of the operations that work on every platform.
     */
    public static class ViewHelperDefault {
        protected View view;

        public ViewHelperDefault(View view) {
            this.view = view;
        }

        public void setScrollX(int value) {
            // Keeps the vertical scroll, moving only horizontally.
            view.scrollTo(value, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            return false;
        }

        public void postOnAnimation(Runnable action) {
            // Runs on the next message loop pass rather than the next animation frame.
            view.post(action);
        }
    }
}
