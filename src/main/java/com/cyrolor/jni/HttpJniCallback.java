package com.cyrolor.jni;

/**
 * Events of the native download manager, called from its threads. Paths are the absolute file
 * paths given to HttpJni.startDownload.
 */
public interface HttpJniCallback {
	/**
	 * Called from the manager's threads, so views must be updated on the UI thread.
	 */
	void downloadSpeed(String filePath, String speed, String passedTime, String remainingTime);

	/** downloadProgress is a percentage of fileSize */
	void downloadProgress(String filePath, String downloadProgress, String fileSize);

	void downloadFinish(String filePath);

	/** errorCode "5" means the download was paused (cancelled) */
	void downloadError(String filePath, String errorString, String errorCode);

	void initFinish();
}
