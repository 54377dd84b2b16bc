package com.cyrolor.network.http;

import android.text.TextUtils;

import com.cyrolor.utils.Logcat;
import com.cyrolor.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls: GET and form POST returning the reply text, and file download.
 */
public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Milliseconds: 10 s to connect, then 20 s allowed between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	/** onError codes of download() */
	private static final int ERROR_NETWORK = 1;
	private static final int ERROR_FILE = 2;
	private static final int ERROR_MD5 = 3;
	private static final int ERROR_SIZE = 4;

	public interface DownloadInfoCallback {
		void onProgressUpdate(String path, long nCurDownSize, long nFileTotalSize);

		/** path is null when the download did not succeed */
		void onFinish(String path);

		void onCancel(long nCurDownSize, String path);

		void onError(String path, int errorCode, String errorString);

		void onSpeed(long downSizeSpeed, String speed);
	}

	/**
	 * Written by cancelDownload from another thread while download reads it in its loop.
	 */
	private volatile boolean mIsCancel = false;

	/**
	 * Downloads go through the native download manager (com.cyrolor.jni.HttpJni) only on builds
	 * that ship it; this build uses the Java download below.
	 */
	public static boolean isJniDownload() {
		return false;
	}

	/**
	 * Bytes per second as text, for example 512B/s, 2.5KB/s, 1.2MB/s.
	 */
	public static String formatSpeed(long speed) {
		// Below 1024 stays in bytes; above, one decimal, for example 2560 gives 2.5KB/s. The
		// default locale may write a comma.
		if (speed < 1024) {
			return speed + "B/s";
		} else if (speed < 1024 * 1024) {
			return String.format("%.1fKB/s", speed / 1024f);
		}
		return String.format("%.1fMB/s", speed / (1024f * 1024f));
	}

	/**
	 * GET; the reply body, or null when the request fails or the reply is not 200.
	 */
	public static String getFromWebByHttpUrlConnection(String strUrl) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(strUrl);
			return readReply(connection);
		} catch (IOException e) {
			Logcat.d(TAG, "get " + strUrl + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POST of the parameters as a form; the reply body, or null when the request fails or the
	 * reply is not 200.
	 */
	public static String postFromWebByHttpClient(String strUrl, NameValuePair[] params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// null params send an empty body; a null value is sent as empty, for example "name=".
			if (params != null) {
				for (NameValuePair param : params) {
					if (form.length() != 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(param.getName(), CHARSET)).append('=');
					form.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), CHARSET));
				}
			}
			// Encoded before connecting so the exact length is known for fixed length streaming.
			byte[] body = form.toString().getBytes(CHARSET);
			connection = openConnection(strUrl);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			// The body is written and closed before readReply asks for the response code.
			out.close();
			return readReply(connection);
		} catch (IOException e) {
			Logcat.d(TAG, "post " + strUrl + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Downloads url into dirPath/fileName, blocking. Progress is reported only while the total
	 * size is known (from the reply or from totalSize), speed about once a second. A given md5 or
	 * totalSize (> 0) must match the finished file. Ends with onFinish(path) and true; or with
	 * onCancel after cancelDownload(), or onError and onFinish(null), and false.
	 */
	public boolean download(String strUrl, String dirPath, String fileName, String md5, long totalSize,
			DownloadInfoCallback callback) {
		// Reset first, so a cancel before this call does not stop the new download.
		mIsCancel = false;
		File dir = new File(dirPath);
		File file = new File(dir, fileName);
		String path = file.getPath();
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		long curSize = 0;
		try {
			connection = openConnection(strUrl);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return onError(callback, path, ERROR_NETWORK, "http " + connection.getResponseCode());
			}
			// -1 when the reply has no length; then totalSize is used, and if that is 0 too no
			// progress is reported.
			long fileSize = connection.getContentLength();
			if (fileSize <= 0) {
				fileSize = totalSize;
			}
			// Made only after a 200 reply, so a failed request creates no directory.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return onError(callback, path, ERROR_FILE, "can not create " + dirPath);
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long speedTime = System.currentTimeMillis();
			long speedSize = 0;
			int len;
			// Checked again after the read, so a cancel during a blocking read writes nothing
			// more.
			while (!mIsCancel && (len = in.read(buffer)) != -1 && !mIsCancel) {
				out.write(buffer, 0, len);
				curSize += len;
				speedSize += len;
				if (fileSize > 0) {
					callback.onProgressUpdate(path, curSize, fileSize);
				}
				long now = System.currentTimeMillis();
				if (now - speedTime >= 1000) {
					// At least 1000 ms have passed, so no division by zero; for example 3000 bytes
					// in 1500 ms gives 2000.
					long speed = speedSize * 1000 / (now - speedTime);
					callback.onSpeed(speed, formatSpeed(speed));
					speedTime = now;
					speedSize = 0;
				}
			}
			// Closed before the cancel delete and the md5 and size checks, so they see the whole
			// file.
			out.close();
			out = null;
			if (mIsCancel) {
				file.delete();
				callback.onCancel(curSize, path);
				return false;
			}
		} catch (IOException e) {
			// The partial file is removed; a read failure after cancel reports onCancel, not
			// onError.
			file.delete();
			if (mIsCancel) {
				callback.onCancel(curSize, path);
				return false;
			}
			return onError(callback, path, ERROR_NETWORK, String.valueOf(e.getMessage()));
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
		// An empty md5 skips the hash check; a totalSize of 0 or less skips the size check.
		if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5.getMD5Sun(path))) {
			file.delete();
			return onError(callback, path, ERROR_MD5, "md5 mismatch");
		}
		if (totalSize > 0 && totalSize != file.length()) {
			file.delete();
			return onError(callback, path, ERROR_SIZE, "size " + file.length() + " is not " + totalSize);
		}
		callback.onFinish(path);
		return true;
	}

	/**
	 * Stops a running download() after its current read.
	 */
	public void cancelDownload() {
		mIsCancel = true;
	}

	private boolean onError(DownloadInfoCallback callback, String path, int code, String msg) {
		Logcat.d(TAG, "download " + path + " error " + code + ": " + msg);
		callback.onError(path, code, msg);
		// Errors end with onFinish(null) too, so a caller waiting only for onFinish learns of
		// them.
		callback.onFinish(null);
		return false;
	}

	private static HttpURLConnection openConnection(String strUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		// Timeouts turn a stalled server into an IOException instead of a hang.
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	private static String readReply(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Logcat.d(TAG, connection.getURL() + " replied " + connection.getResponseCode());
			return null;
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			// Decoded as UTF-8 whatever charset the reply declares.
			return body.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Close errors are dropped so they do not replace the result already decided.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
