package com.cyrolor.uibase;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class BaseViewPager extends ViewPager {
    /**
     * When false, both touch hooks return false, so the pager neither takes gestures from its
     * children nor drags pages.
     */
    private boolean mIsScroolable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroolable(boolean isScroolable) {
        mIsScroolable = isScroolable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits, so with swiping off the ViewPager never sees the event at all.
        return mIsScroolable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsScroolable && super.onTouchEvent(event);
    }
}
