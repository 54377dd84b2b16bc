package com.cyrolor.utils;

import android.util.Log;

public class Logcat {
	private static final String TAG = "Logcat";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null" instead of passing null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
