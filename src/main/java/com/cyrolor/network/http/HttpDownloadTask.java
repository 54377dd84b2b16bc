/*
 * Runs a file download on an AsyncTask worker thread through HttpUtils.download, passing url,
 * directory, file name, MD5 and expected size as string parameters. A wrapping
 * DownloadInfoCallback reduces progress to whole-percent changes and hands them to
 * publishProgress, so the caller's callback receives them on the main thread through
 * onProgressUpdate. Cancel and speed events are forwarded directly from the worker thread. The
 * finish callback also runs on the worker thread, while the info callback's onFinish gets the
 * joined file path, or null, in onPostExecute.
 */
package com.cyrolor.network.http;

import android.os.AsyncTask;
import android.util.Log;

public class HttpDownloadTask extends AsyncTask<String, Long, String> {
	public interface DownloadFinishCallback {
		void onFinish(String url, boolean isSuccess);
	}
	private HttpUtils.DownloadInfoCallback mDownloadInfoCallback = null;

	/**
	 * Last published percentage; starting at -1 means a first report of 0% still differs and is
	 * published.
	 */
	private int mCurProgress = -1;
	private DownloadFinishCallback mDownloadFinishCallback = null;
	public HttpDownloadTask(HttpUtils.DownloadInfoCallback callback) {
		mDownloadInfoCallback = callback;
	}
	public HttpDownloadTask(HttpUtils.DownloadInfoCallback infoCallback, DownloadFinishCallback finishCallback) {
		this(infoCallback);
		mDownloadFinishCallback = finishCallback;
	}
	public static void download(String strUrl, String strFilePath, String strFileName, String strMD5, long nTotalSize,
                                HttpUtils.DownloadInfoCallback callback, DownloadFinishCallback finishCallback) {
		HttpDownloadTask task = new HttpDownloadTask(callback, finishCallback);
		// The size travels as a string because AsyncTask takes a single varargs type;
		// doInBackground parses it back, e.g. 1048576 becomes "1048576" and then 1048576L again.
		task.execute(strUrl, strFilePath, strFileName, strMD5, nTotalSize+"");
	}
	@Override
	protected String doInBackground(String... params) {
		// Url, directory and file name are required; with fewer the result is null, so the info
		// callback's onFinish gets null and the finish callback is not called.
		if (params != null && params.length > 2) {
			final HttpUtils httpUtils = new HttpUtils();
			String strMD5 = "";
			long nTotalSize = -1;
			if (params.length > 3) {
				strMD5 = params[3];
				if (params.length > 4) {
					try {
						// A size that does not parse leaves -1, the same as when it is absent.
						nTotalSize = Long.valueOf(params[4]);
					}
					catch (Exception e) {}
				}
			}
			boolean isDownloadSuccess = httpUtils.download(params[0],params[1],params[2],strMD5,nTotalSize, new HttpUtils.DownloadInfoCallback() {
				@Override
				public void onProgressUpdate(String path, long nCurDownSize, long nFileTotalSize) {
					// Integer percent, e.g. 512 of 2048 bytes gives 25; repeated reports within
					// the same percent are dropped.
					int nCurProgress = (int) ((100 * nCurDownSize) / nFileTotalSize);
					if (nCurProgress != mCurProgress) {
						mCurProgress = nCurProgress;
						publishProgress(nCurDownSize, nFileTotalSize);
					}
					// Cancellation is checked on each progress report, which is how cancel() on
					// this task reaches the HttpUtils transfer.
					if (isCancelled()) {
						httpUtils.cancelDownload();
					}
				}
				@Override
				public void onFinish(String path) {
				}
				@Override
				public void onCancel(long nCurDownSize, String path) {
					if (mDownloadInfoCallback != null) {
						mDownloadInfoCallback.onCancel(nCurDownSize, path);
					}
				}
				@Override
				public void onError(String path, int errorCode, String errorString) {
				}

				@Override
				public void onSpeed(long downSizeSpeed, String speed) {
					if (mDownloadInfoCallback != null) {
						mDownloadInfoCallback.onSpeed(downSizeSpeed, speed);
					}
				}
			});
			// Called on the worker thread, before onPostExecute, with the original url.
			if (mDownloadFinishCallback != null) {
				mDownloadFinishCallback.onFinish(params[0], isDownloadSuccess);
			}
			Log.i("TAG", "isDownloadSuccess:" + isDownloadSuccess);
			if (isDownloadSuccess) {
				 // Directory and name are joined with "/", e.g. "/sdcard/dl" and "a.zip" give
				 // "/sdcard/dl/a.zip".
				 return params[1] + "/" + params[2];
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (mDownloadInfoCallback != null && values != null && values.length > 1) {
			// The path argument is empty here; only current and total bytes are passed on.
			mDownloadInfoCallback.onProgressUpdate("", values[0], values[1]);
		}
        super.onProgressUpdate(values);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    @Override
	protected void onPostExecute(String result) {
    	Log.i("TAG", "onFinish:" + result);
		if (mDownloadInfoCallback != null) {
			mDownloadInfoCallback.onFinish(result);
		}
		super.onPostExecute(result);
	}
}
