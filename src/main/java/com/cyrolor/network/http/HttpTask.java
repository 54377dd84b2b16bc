/*
 * Performs GET or POST requests on AsyncTask worker threads and posts each response text, with its
 * url, to a handler that calls the task's HttpResultCallback. Every task started through request
 * or post is kept in a shared static list guarded by mLock so that cancelAll and cancel(url) can
 * reach it, and a task removes itself in onPostExecute. A task found cancelled after its HTTP call
 * returns posts nothing.
 */
package com.cyrolor.network.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTask extends AsyncTask<String, Integer, String> {
	public interface HttpResultCallback {
		void sendHttpResult(String url, String result);
	}
	private final static int HTTP_RESULT_MESSAGE = 0;
	private final static int HTTP_GET_TYPE = 0;
	private final static int HTTP_POST_TYPE = 1;
	
	/**
	 * Shared by all tasks and threads; every access in this class holds mLock.
	 */
	private static List<HttpTask> mTaskList= new ArrayList<HttpTask>();
	private static Object mLock = new Object();
	private	int mHttpRequstType = HTTP_GET_TYPE;
	private NameValuePair[] mParams = null;
	private String mUrl = "";
	private HttpResultCallback mHttpResultCallback = null;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the task,
	 * so results reach the callback on that thread.
	 */
	private Handler mSendMsgMainThreadHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HTTP_RESULT_MESSAGE:
				StHttpContent stHttpContent = (StHttpContent) msg.obj;
				if (stHttpContent != null) {
					if (mHttpResultCallback != null) {
						mHttpResultCallback.sendHttpResult(stHttpContent.url, stHttpContent.result);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public HttpTask(HttpResultCallback callback) {
		mHttpResultCallback = callback;
	}
	public static void request(String url, HttpResultCallback callback) {
		// Registered before execute, so a cancelAll right after this call still finds the task.
		HttpTask task = new HttpTask(callback, HTTP_GET_TYPE);
		task.setUrl(url);
		synchronized (mLock) {
			mTaskList.add(task);
		}
		task.execute(url);
	}
	public static void post(String url, NameValuePair[] params, HttpResultCallback callback) {
		HttpTask task = new HttpTask(callback, HTTP_POST_TYPE);
		task.setUrl(url);
		task.setParams(params);
		synchronized (mLock) {
			mTaskList.add(task);
		}
		task.execute(url);
	}
	public static void cancelAll() {
		synchronized (mLock) {
			for(HttpTask task : mTaskList ){
				if (task != null) {
					task.cancel(true);
				}
			}
			// Cleared here because a cancelled AsyncTask gets onCancelled instead of
			// onPostExecute, so it would never remove itself.
			mTaskList.clear();
		}
	}
	public static void cancel(String url) {
		synchronized (mLock) {
			for (HttpTask task : mTaskList) {
				if (TextUtils.equals(task.getUrl(), url)) {
					task.cancel(true);
					mTaskList.remove(task);
					// Only the first task with a matching url is cancelled; the break ends the
					// loop right after the removal.
					break;
				}
			}
		}
	}
	public void setUrl(String url) {
		mUrl = url;
	}
	public String getUrl() {
		return mUrl;
	}
	private void setParams(NameValuePair[] params) {
		mParams = params;
	}
	private HttpTask(HttpResultCallback callback,int type) {
		this(callback);
		mHttpRequstType = type;
	}

	@Override
	protected String doInBackground(String... params) {
		// Each url argument is fetched in turn with the same method and params; request and post
		// pass exactly one.
		if (params != null) {
			for(int i = 0; i < params.length; i++) {
				String result = "";
				if (mHttpRequstType == HTTP_GET_TYPE) {
					result = HttpUtils.getFromWebByHttpUrlConnection(params[i]);
				}
				else {
					result = HttpUtils.postFromWebByHttpClient(params[i], mParams);
				}

				// A response that arrives after cancellation is dropped instead of posted.
				if (isCancelled() ) {
					return null;
				}
				Message msg = mSendMsgMainThreadHandler.obtainMessage();
				msg.what = HTTP_RESULT_MESSAGE;
				
				StHttpContent stHttpContent = new StHttpContent();
				stHttpContent.url = params[i];
				stHttpContent.result = result;
				msg.obj = stHttpContent;
			
				mSendMsgMainThreadHandler.sendMessage(msg);
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		synchronized (mLock) {
			if (mTaskList.contains(this)) {
				mTaskList.remove(this);
			}
		}
		super.onPostExecute(result);
	}

	private class StHttpContent {
		public String url = "";
		public String result = "";
	}
}
