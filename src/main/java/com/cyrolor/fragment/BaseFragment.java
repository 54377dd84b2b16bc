/*
 * Base fragment that inflates the layout id a subclass supplies, lets the subclass bind its views,
 * and then hands it a data object of type T through loadData. Data can arrive before or after the
 * view exists: setData stores it, and whichever of setData or onCreateView runs second makes the
 * loadData call, so loadData only runs after views are bound. It also keeps an arbitrary tag
 * object, a pager position and a single self-cancelling toast.
 */
package com.cyrolor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment<T> extends Fragment {

    protected Context mContext = null;
    private Object mTag = null;
    private T mData = null;
    /** 当前在pariter的position */
    private int mCurPager = -1;

    abstract public int getLayoutId();

    abstract protected void onCreateView(View view, Bundle savedInstanceState);

    abstract protected void loadData(T obj);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is stored, so it outlives the activity; it is null before
        // onAttach.
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private boolean mViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        this.onCreateView(view, savedInstanceState);
        // Data set before the view existed is delivered here, after the subclass has bound its
        // views.
        if (mData != null && this.isAdded()) {
            this.loadData(mData);
        }
        mViewCreated = true;
        return view;
    }

    public void setData(T obj) {
        mData = obj;
        // Before the first view is created only the field is stored, and onCreateView delivers it
        // later.
        if (mViewCreated && this.isAdded()) {
            this.loadData(obj);
        }
    }

    /**
     * 描述：返回mContext对象
     */
    protected Context getContext() {
        return mContext;
    }

    public void setTagObject(Object obj) {
        mTag = obj;
    }

    public Object getTagObject() {
        return mTag;
    }

    /**
     * 描述：设置当前界面
     */
    public void setPager(int nPager) {
        mCurPager = nPager;
    }

    public int getPager() {
        return mCurPager;
    }

    private Toast mToast;

    protected final void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    protected final void showToast(int resId) {
        this.showToast(getText(resId));
    }

    protected final void showToast(CharSequence text) {
        // Only one toast is kept, so the previous one is cancelled before a new one is shown.
        this.cancelToast();
        mToast = Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG);
        mToast.show();
        Handler mhandler = new Handler();
        // Cancels the toast after 3 seconds, which is sooner than the LENGTH_LONG duration it was
        // created with.
        mhandler.postDelayed(new Runnable() {

            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        }, 3 * 1000); // Toast显示的时长
    }
}
