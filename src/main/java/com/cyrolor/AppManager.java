package com.cyrolor;

import android.app.Activity;

import java.util.Stack;

/**
 * The activities that are open, and one slot that hands data to the activity started next.
 */
public class AppManager {
	private static AppManager mAppManager = null;
	private final Stack<Activity> mActivityStack = new Stack<Activity>();
	private Object mData = null;

	/**
	 * Synchronized so that two threads asking first do not each create an instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (mAppManager == null) {
			mAppManager = new AppManager();
		}
		return mAppManager;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			mActivityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Replaces any earlier value; reading it with getData leaves it in place.
	 */
	public void setData(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}
}
