package com.cyrolor.jni;

import android.content.Context;

/**
 * Java front of the native download manager (library "httpjni"). It is used only where
 * HttpUtils.isJniDownload() says so; the library is loaded on first use.
 */
public class HttpJni {
	private static HttpJni pThis = null;

	/**
	 * If the library is missing, UnsatisfiedLinkError leaves getInstance and no instance is kept.
	 */
	private HttpJni() {
		System.loadLibrary("httpjni");
	}

	/**
	 * Synchronized so the library is loaded by one thread only.
	 */
	public static synchronized HttpJni getInstance() {
		if (pThis == null) {
			pThis = new HttpJni();
		}
		return pThis;
	}

	/** The manager reports initFinish() once it is ready to take downloads. */
	public native void initHttpDownloadManager(Context context, HttpJniCallback callback);

	/** type "2" for apk files, "3" for ogg files; totalSize may be empty */
	public native void startDownload(String url, String fileAbsolutePath, String type, String totalSize);

	public native void pauseDownload(String fileAbsolutePath);

	public native void clearMission();

	public native void quit();
}
