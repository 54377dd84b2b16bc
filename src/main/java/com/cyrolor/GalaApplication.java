/*
 * Publishes the running Application instance through a static getter.
 */
package com.cyrolor;

import android.app.Application;

public class GalaApplication extends Application {
	private static GalaApplication mApplication = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	public static GalaApplication getApplication() {
		// Returns null until onCreate has run.
		return mApplication;
	}
}
