package com.cyrolor.utils;

import android.os.Environment;

public class EnvironmentUtils {

	/**
	 * Root of the external storage, or null when no storage is mounted.
	 */
	public static String getSDPath() {
		// A read-only mount (MEDIA_MOUNTED_READ_ONLY) also gives null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
