/*
 * Runs file downloads one at a time in two queues: a main queue for APK and Ogg files and a
 * small-file queue. Each download method appends an entry and starts it only when the queue was
 * empty; the finish callbacks remove the entry by URL and start the new head. Main-queue files use
 * HttpDownloadTask or, when HttpUtils.isJniDownload() is true, the native HttpJni manager, whose
 * events go through a Handler that finds the entry by absolute path and calls its
 * DownloadInfoCallback.
 */
package com.cyrolor.network.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyrolor.GalaApplication;
import com.cyrolor.jni.HttpJni;
import com.cyrolor.jni.HttpJniCallback;
import com.cyrolor.utils.Logcat;
import com.cyrolor.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpDownloadServer {
	private static final int SPEED_ACTION = 0;
	private static final int PROGRESS_ACTION = 1;
	private static final int FINISH_ACTION = 2;
	private static final int ERROR_ACTION = 3;

	private static HttpDownloadServer pThis = null;
	
	/**
	 * Static, yet assigned a new list by each constructor call; the head entry is the running one.
	 */
	private static List<DownloadDataCache> mDownloadDataCacheS = null;
	/**
	 * Guards removal in the two finish callbacks; cancelTask and cancelAllTask lock on this
	 * instance instead.
	 */
	private static Object mLock=new Object();
	
	private List<DownloadDataCache> mSmallDownloadDataCaches=null;
	
	public HttpDownloadServer(){
		mIsInit=false;
		mDownloadDataCacheS = new ArrayList<DownloadDataCache>();
		mSmallDownloadDataCaches=new ArrayList<DownloadDataCache>();
		if (HttpUtils.isJniDownload()) {
			HttpJni.getInstance().initHttpDownloadManager(
					GalaApplication.getApplication(), new HttpJniCallback() {
						
						@Override
						public void downloadSpeed(String filePath, String speed,
								String passedTime, String remainingTime) {
							// Each native callback packs its strings into a Bundle and posts it to
							// mHandler, so the DownloadInfoCallback calls run on the handler's
							// thread.
							Message msg=mHandler.obtainMessage();
							msg.what=SPEED_ACTION;
							Bundle data=new Bundle();
							data.putString("filePath", filePath);
							data.putString("speed", speed);
							data.putString("passedTime", passedTime);
							data.putString("remainingTime", remainingTime);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}

						@Override
						public void downloadProgress(String filePath,
								String downloadProgress, String fileSize){
							Message msg=mHandler.obtainMessage();
							msg.what=PROGRESS_ACTION;
							Bundle data=new Bundle();
							data.putString("filePath", filePath);
							data.putString("downloadProgress", downloadProgress);
							data.putString("fileSize", fileSize);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}

						@Override
						public void downloadFinish(String filePath) {
							onFinish(filePath);
						}

						@Override
						public void downloadError(String filePath,
								String errorString, String errorCode) {
							Message msg=mHandler.obtainMessage();
							msg.what=ERROR_ACTION;
							Bundle data=new Bundle();
							data.putString("filePath", filePath);
							data.putString("errorString", errorString);
							data.putString("errorCode", errorCode);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}

						@Override
						public void initFinish() {
							// Starts the head entry queued while initialization was pending, since
							// download() skipped the native start then.
							mIsInit = true;
							if (mDownloadDataCacheS.size() != 0) {
								download(mDownloadDataCacheS.get(0));
							}
						}
					});
		}
	}

	/**
	 * The no-argument Handler constructor ties it to the Looper of the thread building this
	 * instance; field initializers run before the constructor body, so it exists when the native
	 * callbacks are registered.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Messages without a path are ignored, as are paths with no main-queue entry, for
			// example after cancelAllTask cleared the queue.
			if(data.containsKey("filePath")) {
				String filePath = data.getString("filePath");
				// Only the main queue is searched, so native events never reach small-file
				// entries.
				DownloadDataCache task = getCurDownloadTask(filePath);
				switch (msg.what) {
				case SPEED_ACTION:
					if (task != null) {
						String speed = data.getString("speed");
						long nSpeed = Long.valueOf(speed);
						task.callback.onSpeed(nSpeed,
								HttpUtils.formatSpeed(nSpeed));
					}
					break;
				case PROGRESS_ACTION:
					if (task != null) {
						String fileSize = data.getString("fileSize");
						String downloadProgress = data
								.getString("downloadProgress");
						long nFileSize = Long.valueOf(fileSize);
						// The progress is a percentage of fileSize. Example: fileSize "2048000"
						// and downloadProgress "25" give 2048000 * 25 / 100 = 512000 bytes.
						long nProgress = nFileSize * Long.valueOf(downloadProgress) / 100;
						task.callback.onProgressUpdate(filePath, nProgress, nFileSize);
					}
					break;
				case FINISH_ACTION:
					if (task != null) {
						// The queue head is removed and the next item started before the checks
						// below. A file that fails MD5 or size is reported with onFinish(null).
						if(mDownloadFinishCallback != null) {
							mDownloadFinishCallback.onFinish(task.url, true);
						}
						if (!TextUtils.isEmpty(task.md5)
								&& !TextUtils
										.equals(MD5.getMD5Sun(filePath), task.md5)) {
							task.callback.onFinish(null);
							return;
						}
						try {
							// An empty or non-numeric totalSize throws here and is caught, and 0
							// or less is skipped, so in those cases only the MD5 rule applies.
							long totalSize = Long.valueOf(task.totalSize);
							if (totalSize <= 0) {

							} else {
								if (totalSize != new File(filePath).length()) {
									task.callback.onFinish(null);
									return;
								}
							}
						} catch (Exception e) {

						}
						Logcat.d("filePath:"+filePath);
						// Reached when no MD5 was given or it matched, and the size check passed
						// or was skipped.
						task.callback.onFinish(filePath);
					}
					break;
				case ERROR_ACTION:
					if (task != null) {
						String errorString = data.getString("errorString");
						String errorCode = data.getString("errorCode");
						Logcat.d("errorString:" + errorString + " errorCode:"
								+ errorCode);
						int nCode=Integer.valueOf(errorCode);
						// Code 5 is reported as a cancel, other codes as an error; either way the
						// queue then moves to the next item.
						if(5==nCode){
							task.callback.onCancel(0, filePath);
						}else {
							task.callback.onError(filePath, nCode, errorString);
						}
						if(mDownloadFinishCallback != null) {
							 // Passes false, but the entry is removed and the next one started
							 // just as on success.
							 mDownloadFinishCallback.onFinish(task.url, false);
						}
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public static HttpDownloadServer getInstance() {
		if (pThis == null) {
			pThis= new HttpDownloadServer();
		}
		return pThis;
	}
	
	/**
	 * Set true only by the native initFinish callback; download() and cancelAllTask check it
	 * before calling HttpJni.
	 */
	private boolean mIsInit=false;
	
	/**
	 * Routes a finished path through FINISH_ACTION so the MD5 and size checks run in
	 * handleMessage.
	 */
	private void onFinish(String filePath){
		Message msg=mHandler.obtainMessage();
		msg.what=FINISH_ACTION;
		Bundle data=new Bundle();
		data.putString("filePath", filePath);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns the first entry whose fileAbsolutePath matches, or null.
	 */
	private DownloadDataCache getCurDownloadTask(String filePath){
		Iterator<DownloadDataCache> iterator=mDownloadDataCacheS.iterator();
		DownloadDataCache task=null;
		while(iterator.hasNext()){
			task=iterator.next();
			if(TextUtils.equals(task.fileAbsolutePath, filePath)){
				return task;
			}
		}
		return null;
	}
	
	public void downloadSmallFile(String url,String filePath, String fileName,
			String md5, String totalSize, HttpUtils.DownloadInfoCallback callback){
		// isJniDownload is passed as false, so every small file gets an HttpDownloadTask wired to
		// the small-file finish callback.
		DownloadDataCache data=getDownloadDataCache(url, filePath, fileName, md5, totalSize, "2", callback, false, true);
		mSmallDownloadDataCaches.add(data);
		Logcat.d("url:"+url+" fileName:"+fileName+" mSmallDownloadDataCaches.size():"+mSmallDownloadDataCaches.size());
		// Only an entry added to an empty queue starts; later ones wait for
		// mSmallDownloadFinishCallback.
		if(mSmallDownloadDataCaches.size() == 1){
			downloadSmallFile(data);
		}
	}
	
	public void downloadApkFile(String url,String filePath, String fileName,
			String md5, String totalSize, HttpUtils.DownloadInfoCallback callback){
		DownloadDataCache data=getDownloadDataCache(url, filePath, fileName, md5, totalSize, "2", callback, HttpUtils.isJniDownload(), false);
		mDownloadDataCacheS.add(data);
		if(mDownloadDataCacheS.size() == 1){
			download(data);
		}
	}

	public void downloadOggFile(String url,String filePath, String fileName,
			String md5, String totalSize, HttpUtils.DownloadInfoCallback callback){
		DownloadDataCache data=getDownloadDataCache(url, filePath, fileName, md5, totalSize, "3", callback, HttpUtils.isJniDownload(), false);
		mDownloadDataCacheS.add(data);
		Logcat.d("mDownloadDataCacheS.size():"+mDownloadDataCacheS.size());
		if(mDownloadDataCacheS.size() == 1){
			download(data);
		}
	}
	
	public void cancelTask(String url){
		boolean isFinid=false;
		Logcat.d("url:"+url+" mDownloadDataCacheS.size():"+mDownloadDataCacheS.size());
		for(int i=0; i<mDownloadDataCacheS.size(); i++){
			if(TextUtils.equals(mDownloadDataCacheS.get(i).url, url)){
				// A running entry is stopped and left in the queue; a waiting entry gets onCancel
				// with code 0 and is removed at once.
				if(mDownloadDataCacheS.get(i).isDownload){
					if(!HttpUtils.isJniDownload()){
						mDownloadDataCacheS.get(i).task.cancel(true);
					}else{
						// Native downloads are paused by absolute path, not by URL.
						HttpJni.getInstance().pauseDownload(mDownloadDataCacheS.get(i).fileAbsolutePath);
					}
				}else{
					mDownloadDataCacheS.get(i).callback.onCancel(0, mDownloadDataCacheS.get(i).fileAbsolutePath);
					synchronized(this){
						mDownloadDataCacheS.remove(i);
					}
				}
				isFinid=true;
				break;
			}
		}
		Logcat.d(" mDownloadDataCacheS.size():"+mDownloadDataCacheS.size());
		// The small-file queue is searched only when the URL was not in the main queue.
		if(!isFinid){
			for(int i=0; i<mSmallDownloadDataCaches.size(); i++){
				if(TextUtils.equals(mSmallDownloadDataCaches.get(i).url, url)){
					if(mSmallDownloadDataCaches.get(i).isDownload){
						mSmallDownloadDataCaches.get(i).task.cancel(true);
					}else{
						mSmallDownloadDataCaches.get(i).callback.onCancel(0, mSmallDownloadDataCaches.get(i).fileAbsolutePath);
						synchronized(this){
							mSmallDownloadDataCaches.remove(i);
						}
					}
					break;
				}
			}
		}
	}
	
	public void cancelAllTask(){
		List<DownloadDataCache> tempList=new ArrayList<DownloadDataCache>();
		List<DownloadDataCache> smallTempList=new ArrayList<DownloadDataCache>();
		// Running entries are collected and both queues cleared under the lock, then cancelled
		// after it is released; waiting entries are dropped without an onCancel call.
		synchronized(this){
			for(int i=0; i<mDownloadDataCacheS.size(); i++){
				if(mDownloadDataCacheS.get(i).isDownload){
					tempList.add(mDownloadDataCacheS.get(i));
				}
			}
			for(int i=0; i<mSmallDownloadDataCaches.size(); i++){
				if(mSmallDownloadDataCaches.get(i).isDownload){
					smallTempList.add(mSmallDownloadDataCaches.get(i));
				}
			}
			mSmallDownloadDataCaches.clear();
			mDownloadDataCacheS.clear();
		}
		for(int i=0; i<smallTempList.size(); i++){
			smallTempList.get(i).task.cancel(true);
		}
		if(!HttpUtils.isJniDownload()){
			for(int i=0; i<tempList.size(); i++){
				tempList.get(i).task.cancel(true);
			}
		}else {
			// Before initFinish, download() never called startDownload, so clearMission is
			// skipped.
			if(mIsInit){
				HttpJni.getInstance().clearMission();
			}
		}
	}
	
	public void quit(){
		if (HttpUtils.isJniDownload()) {
			HttpJni.getInstance().quit();
		}
	}
	
	private DownloadDataCache getDownloadDataCache(String url,
			String filePath, String fileName, String md5, String totalSize,
			String type, HttpUtils.DownloadInfoCallback callback,boolean isJniDownload,boolean isSmallFile) {
		DownloadDataCache data = new DownloadDataCache();
		data.url = url;
		data.filePath = filePath;
		data.fileName = fileName;
		// Example: filePath "/sdcard/up" and fileName "a.apk" give "/sdcard/up/a.apk", the key
		// that native events are matched on.
		data.fileAbsolutePath = filePath + "/" + fileName;
		data.md5 = md5;
		data.totalSize = totalSize;
		if(!isJniDownload){
			// Native entries get no task; only HttpJni calls act on them.
			data.task = new HttpDownloadTask(callback, isSmallFile?mSmallDownloadFinishCallback:mDownloadFinishCallback);
		}
		data.callback=callback;
		data.type = type;
		return data;
	}

	private void download(DownloadDataCache data) {
		// Set even in native mode before init, when nothing starts; initFinish later starts the
		// head.
		data.isDownload=true;
		if (!HttpUtils.isJniDownload()) {
			data.task
					.execute(new String[] { data.url, data.filePath,
							data.fileName, data.md5, data.totalSize });
		} else {
			if(mIsInit){
				if(data.totalSize == null) {
					// A null size becomes "" so it can go to startDownload and fails the isEmpty
					// test below.
					data.totalSize = "";
				}
				// Ogg files skip the early-finish shortcut. For other types, a file already of the
				// expected size is reported finished without downloading.
				if(!TextUtils.isEmpty(data.totalSize) &&  data.type != "3"){
					try {
						long totalSize = Long.valueOf(data.totalSize);
						// Example: totalSize "1048576" with a 1048576-byte file already on disk
						// posts a finish without contacting the native manager; a non-numeric size
						// throws, is caught, and the download starts normally.
						if(totalSize == new File(data.fileAbsolutePath).length()){
							onFinish(data.fileAbsolutePath);
							return;
						}
					} catch (Exception e) {
						
					}
				}
				HttpJni.getInstance().startDownload(data.url, data.fileAbsolutePath, data.type, data.totalSize);
			}
		}
	}
	
	private void downloadSmallFile(DownloadDataCache data){
		data.isDownload=true;
		data.task
				.execute(new String[] { data.url, data.filePath,
						data.fileName, data.md5, data.totalSize });
	}
	

	/**
	 * Removes the finished URL's entry from the small-file queue and starts the new head, keeping
	 * one small download at a time.
	 */
	private HttpDownloadTask.DownloadFinishCallback mSmallDownloadFinishCallback = new HttpDownloadTask.DownloadFinishCallback() {
		
		@Override
		public void onFinish(String url, boolean isSuccess) {
			synchronized(mLock){
				for(int i=0; i<mSmallDownloadDataCaches.size(); i++){
					if(TextUtils.equals(mSmallDownloadDataCaches.get(i).url, url)){
						mSmallDownloadDataCaches.remove(i);
						break;
					}
				}
			}
			if(mSmallDownloadDataCaches.size() != 0){
				downloadSmallFile(mSmallDownloadDataCaches.get(0));
			}
		}
	};

	/**
	 * Called by HttpDownloadTask and by handleMessage on finish or error: removes the first
	 * main-queue entry with that URL and starts the new head, whatever isSuccess says.
	 */
	private HttpDownloadTask.DownloadFinishCallback mDownloadFinishCallback = new HttpDownloadTask.DownloadFinishCallback() {
		
		@Override
		public void onFinish(String url, boolean isSuccess) {
			synchronized(mLock){
				for(int i=0; i<mDownloadDataCacheS.size(); i++){
					if(TextUtils.equals(mDownloadDataCacheS.get(i).url, url)){
						mDownloadDataCacheS.remove(i);
						break;
					}
				}
			}
			if(mDownloadDataCacheS.size() != 0){
				download(mDownloadDataCacheS.get(0));
			}
		}
	};

	/**
	 * One queued download: target location, optional MD5 and expected size, the per-file callback
	 * and, outside native mode, its HttpDownloadTask.
	 */
	private class DownloadDataCache {
		String url;
		String filePath;
		String fileName;
		String fileAbsolutePath;
		String md5;
		String totalSize;
		HttpDownloadTask task;
		String type;
		/**
		 * True once started; decides whether a cancel stops the entry or just drops it.
		 */
		boolean isDownload=false;
		HttpUtils.DownloadInfoCallback callback;
	}
}
