/*
 * Static Android helpers for installing, launching and uninstalling apps, listing installed
 * packages and running processes, reading running tasks, running shell commands and reading the
 * system stream's maximum volume. getRunningProcess builds on getInstallAppInfo by matching
 * process names to package names, and isRunningProcess builds on getRunningProcess. A process-wide
 * Context can be stored through setContext for later getContext calls.
 */
package com.cyrolor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RecoverySystem;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.utils.ListUtils;
import com.cyrolor.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GlaNative {
    private static final String TAG = GlaNative.class.getSimpleName();
	private static Context mContext = null;

	/**
	 * Plain holder filled by getInstallAppInfo; pid is set only when getRunningProcess matches the
	 * package to a running process.
	 */
	public static class AppInfo {
		public String appName = "";
		public String packageName = "";
		public String versionName = "";
		public int versionCode = 0;
		public int pid = 0;
		public Drawable appIcon = null;
		public void print() {
			Log.v("app","Name:" +appName + " Package:" + packageName);
			Log.v("app","Name:" +appName + " versionName:" + versionName);
			Log.v("app","Name:" +appName + " versionCode:" + versionCode);
		}
	}

	public static boolean installApk(String filePath, Context context) {
		String cmd = "chmod 644 " + filePath;
		execSystemCmd(cmd);
		// The parent path is rebuilt from every segment but the last: "/data/local/tmp/a.apk"
		// splits into "", "data", "local", "tmp", "a.apk" and yields "/data/local/tmp/", which is
		// then made world-readable and traversable.
		String[] array = filePath.split("/");
		String mulu = "";
		for (int i = 0; i < array.length - 1; i++) {
			mulu = mulu + array[i] + "/";
		}
		cmd = "chmod 755 " + mulu;
		execSystemCmd(cmd);
		File apkFile = new File(filePath);
		// Returns true once Utilities.installApk returns without throwing; a missing file or a
		// path that is not a regular file returns false with no install attempt.
		if (apkFile.exists() && apkFile.isFile()) {
			try {
				Utilities.installApk(context, filePath);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private static void quiesceInstall(String apkFilePath, Context context) {
		try {
			// RecoverySystem.installPackage hands the file to recovery and reboots the device; an
			// IOException is printed and swallowed.
			RecoverySystem.installPackage(context, new File(apkFilePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void upgradeApk(Context context, String dstFilePath) {
	}

	/**
	 * Open the app according to the packageName
	 * @param context
	 * @param appPackageName
	 */
	public static void startAPP(Context context, String appPackageName){
		try{
			// getLaunchIntentForPackage returns null for a package with no launch activity; the
			// resulting exception, like any other here, is caught and ignored, so the call quietly
			// does nothing.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
			// NEW_TASK is required when starting an activity from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch(Exception e){

		}
	}

	/**
	 * Uninstall method, parameters: packageName, the package name of the uninstall program
	 * 
	 * @param packageName
	 * @param context
	 */
    public static void uninstallApk(String packageName,Context context){
        Uri packageURI = Uri.parse("package:" + packageName);  
        // ACTION_DELETE with a package: URI opens the system's uninstall confirmation rather than
        // removing the app directly.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);  
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

	/**
	 * Whether the specified program is installed
	 * 
	 * @param context
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0)
			return false;

		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
			// those count as installed.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void execSystemCmd(String cmd) {
		Runtime rt = Runtime.getRuntime();
		try {
			// exec splits cmd on whitespace without a shell, and waitFor blocks until the command
			// exits; the exit code is not passed back.
			Process process = rt.exec(cmd);
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	*Gets the name of the package at the top of the current stack.
	*
	* @param context
	* @return
	*/
	public static String getTopPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task; the first entry is the most recent, and a null or empty result gives
		// an empty string.
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		if (rti == null || rti.size() == 0) {
			return "";
		}
		return rti.get(0).topActivity.getPackageName();
	}
	
	/**
	 * Gets the name of the process by the specified pos
	 * 
	 * @param context
	 * @param pos
	 * @return
	 */
	public static String getRunningTaskPackageName(Context context, int pos){
		ActivityManager mActivityManager = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);    
		// Requests pos+1 tasks so the entry at pos exists if enough tasks run: pos 2 asks for
		// three and returns the third, or null if fewer came back.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager. getRunningTasks(pos+1);
		if(pos < rti.size()){
			return rti. get( pos).topActivity.getPackageName();
		}else{
			return null;
		}
	}
	
	/**
	 * Return list of currently running processes
	 * @param context
	 * @return
	 */
	public static ArrayList<AppInfo> getRunningProcess(final Context context){
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		final ArrayList<AppInfo> list = new ArrayList<>();
		// Loads label and icon for every installed package up front, and each running process is
		// then matched against the whole list.
		final ArrayList<AppInfo> installList = getInstallAppInfo(context);
		for (final ActivityManager.RunningAppProcessInfo ra : run) {
			if (!ra.processName.equals("system")
					&& !ra.processName.equals("com.Android.phone")) {
				AppInfo pr = null;
				for (final AppInfo info : installList) {
					// Only processes whose name equals a package name are kept, so a process named
					// like "pkg:remote" is dropped; the matched AppInfo receives the process pid.
					if (TextUtils.equals(ra.processName, info.packageName)) {
						pr = info;
						break;
					}
				}
				if (pr != null) {
					pr.pid = ra.pid;
					list.add(pr);
				}
			}
		}
		return list;
	}
	
	/**
	 * Whether or not the program is running
	 * @param context
	 * @param packName  
	 * @return
	 */
	public static boolean isRunningProcess(final Context context, final String packName){
		boolean isRun = false;
		if(!TextUtils.isEmpty(packName)){
			final List<AppInfo> appInfos = getRunningProcess(context);
			if(!ListUtils.isEmpty(appInfos)) 
				for(final AppInfo appInfo : appInfos){
					if(TextUtils.equals(appInfo.packageName, packName)){
						isRun = true;
						break;
					}
				}
		}
		
		return isRun;
	}
	
	/**
	 * Return the list of installed apps
	 */
	public static ArrayList<AppInfo> getInstallAppInfo(final Context context) {
		final ArrayList<AppInfo> appList = new ArrayList<AppInfo>(); // used to store all installed app information

        // Flags 0 returns basic PackageInfo entries; every resulting AppInfo keeps pid 0.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo =new AppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(context
                    .getPackageManager()).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            tmpInfo.versionCode = packageInfo.versionCode;
            tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            appList.add(tmpInfo);
        }
        return appList;
	}
	
	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		GlaNative.mContext = mContext;
	}
	
	public static int getStreamMaxVolume(Context context) {
		if (context == null) {
			// Without a Context the fixed fallback 40 is returned.
			return 40;
		}
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	}
}
