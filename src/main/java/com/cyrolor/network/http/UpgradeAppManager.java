/*
 * Fetches a version JSON from a url on a background task and, when its version number exceeds the
 * installed versionCode, starts UpgradeMainActivity with the info text and registers itself as
 * that activity's DownBeginListener. When downBegin is called, it deletes any earlier APK at
 * <storage root>/app_cache_path/<package>.apk and, on a new thread, downloads the url from the
 * same JSON into that path. Progress, speed and a quit signal go to UpgradeDownloadActivity as
 * intent extras. The JSON object and storage root are fields set by UpdateAppTask, so downBegin
 * needs requestNewAppVer to have run first; downCancel stops the transfer through the shared
 * HttpUtils.
 */
package com.cyrolor.network.http;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.cyrolor.network.R;
import com.cyrolor.network.autoupgrade.UpgradeDownloadActivity;
import com.cyrolor.network.autoupgrade.UpgradeMainActivity;
import com.cyrolor.network.downinterface.DownBeginListener;
import com.cyrolor.network.ui.GalaProgressDialog;
import com.cyrolor.network.utils.NetworkUtils;
import com.cyrolor.utils.EnvironmentUtils;
import com.cyrolor.utils.Logcat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAppManager implements DownBeginListener {
    private static final String TAG = UpgradeAppManager.class.getSimpleName();
    public interface UpgradeAppCallback {
        void onDownloadFinish(String url);
        void onDownloadProgress(int progress);
    }
    private Context mContext = null;
    private GalaProgressDialog mGalaProgressDialog = null;

    /**
     * Written by the download thread in downBegin and read by UpdateAppTask to decide whether to
     * return the APK path.
     */
    private boolean isDownloadSuccess =false;//判断是否下载成功

    HttpUtils httpUtils = new HttpUtils();
    /**
     * Replaced by getCachePath when UpdateAppTask runs.
     */
    String sdcardPath = EnvironmentUtils.getSDPath();

    private UpgradeAppCallback mUpgradeAppCallback = null;

    private UpdateAppTask mUpdateAppTask = null;

    private static final String APP_UPDATE_PATH = "/app_cache_path/";
    public UpgradeAppManager(Context context, UpgradeAppCallback callback) {
        mContext = context;
        mUpgradeAppCallback = callback;
    }
    /**
     * Falls back to the app's internal cache directory when EnvironmentUtils returns no SD path.
     */
    private String getCachePath(Context context) {
        String cachePath = EnvironmentUtils.getSDPath();
        if (cachePath == null) {
            cachePath = context.getCacheDir().toString();
        }
        return cachePath;
    }

    /**
     * The dialog gets a 0 to 100 scale but is not shown here. Its cancel button uses
     * mUpdateAppTask, which requestNewAppVer must already have set.
     */
    public void popUpgradeDialog(String title, String content) {
        mGalaProgressDialog = new GalaProgressDialog(mContext);
        mGalaProgressDialog.setTitle(title);
        mGalaProgressDialog.setMessage(content);
        mGalaProgressDialog.setMax(100);
        mGalaProgressDialog.setButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUpdateAppTask.cancel(true);
                        mGalaProgressDialog.dismiss();
                    }
                });
    }
    public void requestNewAppVer(String url) {
        // Without a network connection nothing runs and no callback fires.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            mUpdateAppTask = new UpdateAppTask();
            mUpdateAppTask.execute(url);
        }
    }

    private int getAppVer(Context context) {
        // Defaults to 1 when the package lookup fails, so any server version above 1 counts as
        // newer.
        int verCode = 1;
        try
        {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        return verCode;
    }
    private class UpdateAppTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Resolves the storage root first; a null or empty root ends the task with null.
            sdcardPath = getCachePath(mContext);
            if (sdcardPath == null||sdcardPath.equals("")) {
                return null;
            }
            else {
                if (params != null && params.length != 0){
                    String httpResult = HttpUtils.getFromWebByHttpUrlConnection(params[0]);
                    if (httpResult == null) {
                        return null;
                    }
                    else {
                        try {
                            // Kept in a field so downBegin can later read the APK url from the
                            // same response.
                            object = new JSONObject(httpResult);
                            if (object.has("version"))
                            {
                                int curVer = object.getInt("version");
                                // E.g. server version 12 against installed versionCode 11 opens
                                // the upgrade prompt; 11 or lower does nothing.
                                if (curVer  > getAppVer(mContext)) {
                                    String remark = object.getString("info");
                                    Intent intent = new Intent(mContext, UpgradeMainActivity.class);
                                    intent.putExtra("upgrade_message", remark);
                                    mContext.startActivity(intent);
                                    UpgradeMainActivity.setListener(UpgradeAppManager.this);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns the fixed APK path only if a download had already succeeded when this
                // check runs; otherwise null, and onPostExecute skips the callback.
                if (isDownloadSuccess == true)
                {
                    StringBuilder sdcardPathTmp = new StringBuilder();
                    sdcardPathTmp.append(sdcardPath);
                    sdcardPathTmp.append(APP_UPDATE_PATH);
                    sdcardPathTmp.append(mContext.getPackageName());
                    sdcardPathTmp.append(".apk");
                    // E.g. root /sdcard and package com.example.app give
                    // /sdcard/app_cache_path/com.example.app.apk.
                    result = sdcardPathTmp.toString();
                }
            }
            return result;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String result) {
            // Dismissed whether or not a path was found.
            if (mGalaProgressDialog != null) {
                mGalaProgressDialog.dismiss();
            }
            if (result != null) {
                mUpgradeAppCallback.onDownloadFinish(result);
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values != null && values.length != 0) {
                mUpgradeAppCallback.onDownloadProgress(values[0]);
                if (mGalaProgressDialog != null) {
                    if (values[0] == 0) {
                        mGalaProgressDialog.show();
                    }
                    mGalaProgressDialog.setProgress(values[0]);
                }
            }
            super.onProgressUpdate(values);
        }


    }

    private JSONObject object;
    private String apkUrl;

    @Override
    public void downBegin() {
        try {
            StringBuilder sdcardPathTmp = new StringBuilder();
            sdcardPathTmp.append(sdcardPath);
            sdcardPathTmp.append(APP_UPDATE_PATH);
            sdcardPathTmp.append(mContext.getPackageName());
            sdcardPathTmp.append(".apk");
            String sdcardPathDelete = sdcardPathTmp.toString();
            File file = new File(sdcardPathDelete);

            // Removes an earlier APK so it is not left at the target path.
            if (file.exists())
            {
                file.delete();
            }
            // Reads url from the JSON saved by UpdateAppTask; a missing key throws JSONException,
            // caught below, and nothing downloads.
            apkUrl = object.getString("url");
            if (apkUrl != null && !apkUrl.equals("")) {
                // The download blocks, so it runs on its own thread and stores its boolean result
                // in isDownloadSuccess.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // MD5 is null and size is -1; the target is the directory
                        // <root>/app_cache_path/ with file name <package>.apk.
                        isDownloadSuccess = httpUtils.download(apkUrl, sdcardPath + APP_UPDATE_PATH, mContext.getPackageName() + ".apk", null, -1, new HttpUtils.DownloadInfoCallback() {
                            // Per-download last percent; starting at -1 lets the first report
                            // through.
                            int mCurProgress = -1;

                            @Override
                            public void onProgressUpdate(String path, long nCurDownSize, long nFileTotalSize) {
                                // E.g. 3 MB of 12 MB gives 25; an intent is sent only when this
                                // whole percent differs from the previous one.
                                int nCurProgress = (int) ((100 * nCurDownSize) / nFileTotalSize);
                                Logcat.i(TAG, "nCurProgress:" + nCurProgress);
                                if (mCurProgress != nCurProgress) {
                                    mCurProgress = nCurProgress;
                                    // Progress reaches the UI by starting UpgradeDownloadActivity
                                    // again with an extra each time, not through a direct
                                    // reference.
                                    Intent intent = new Intent(mContext,
                                            UpgradeDownloadActivity.class);
                                    intent.putExtra("progress_update", nCurProgress);
                                    mContext.startActivity(intent);
                                }
                            }
                            @Override
                            public void onFinish(String path) {
                                // Dismisses the dialog, reports the path when it is non-null, then
                                // starts UpgradeDownloadActivity with the quit extra.
                                if (mGalaProgressDialog != null) {
                                    mGalaProgressDialog.dismiss();
                                }
                                if (path != null) {
                                    mUpgradeAppCallback.onDownloadFinish(path);
                                }
                                Intent intent = new Intent(mContext,
                                        UpgradeDownloadActivity.class);
                                intent.putExtra("quit", 0);
                                mContext.startActivity(intent);
                            }
                            @Override
                            public void onCancel(long nCurDownSize, String path) {
                            }
                            @Override
                            public void onError(String path, int errorCode, String errorString) {
                            }

                            @Override
                            public void onSpeed(long downSize, String speed) {
                                // Each speed report starts the activity again with the speed
                                // string as an extra.
                                Intent intent = new Intent(mContext,
                                        UpgradeDownloadActivity.class);
                                intent.putExtra("speed_update", speed);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }).start();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downCancel() {
        // Works because downBegin's download runs on this same HttpUtils instance.
        httpUtils.cancelDownload();
    }
}
