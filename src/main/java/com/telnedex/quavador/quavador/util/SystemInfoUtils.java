/*
 * Static helpers for system state: they check which package is running or on top, read and step
 * screen brightness kept in Settings.System, and set and store microphone gain. Brightness lives
 * under one of two keys chosen by the "Headlamp" setting, and each write also broadcasts the new
 * value to one fixed package.
 */
package com.telnedex.quavador.quavador.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyrolor.GalaApplication;
import com.cyrolor.GlaNative;
import com.cyrolor.utils.Logcat;
import com.autochips.settings.AtcSettings;

import java.util.List;

public class SystemInfoUtils {
	private static final int BRIGHTNESS_STEP = 50;
	private static final int DEFAULT_GAIN = 50;

	private static final String SCREEN_LIGHTON_BRIGHTNESS = "lightOnBrightness";
	private static final String SCREEN_LIGHTOFF_BRIGHTNESS = "lightOffBrightness";

	private static final String ACTION_RECV_UPDATE_BRIGHTNESS = "action.com.acloud.stub.update.brightness";

	/**
	 * Public and non-final, so other code can change the bounds used by addBrightness and
	 * delBrightness.
	 */
	public static int MAX_BRIGHTNESS = 255;
	public static int MIN_BRIGHTNESS = 20;

	/**
	 * Checks the base activity of up to 40 recent tasks, so a package counts as running even when
	 * it is not in front.
	 */
	public static boolean runingApk(String packName, Context context) {
		int maxNum = 40;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(maxNum);
		for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
			if (taskInfo.baseActivity.getPackageName().equals(packName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the "localmusic_activity_isrunning" system setting equals 1; a missing
	 * setting gives false.
	 */
	public static boolean runningLocalMusic(Context context) {
		try {
			if (1 == Settings.System.getInt(context.getContentResolver(), "localmusic_activity_isrunning")) {
				return true;
			}
			return false;
		} catch (Settings.SettingNotFoundException e) {

		}
		return false;
	}

	/**
	 * Looks only at the top activity of the most recent task; an empty task list gives false.
	 */
	public static boolean runingTopApk(String packName, Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks == null || runningTasks.size() == 0) {
			return false;
		}
		ComponentName cn = runningTasks.get(0).topActivity;
		String packageName = cn.getPackageName();
		if (TextUtils.equals(packName, packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * Headlamp 0 selects "lightOnBrightness" with default 254, any other value
	 * "lightOffBrightness" with default 0; setSystemBrightness makes the same choice, so reads and
	 * writes use one key.
	 */
	public static int getSystemBrightness() {
		int misdaytime = getHeadlampFlag();
		if (0 == misdaytime) {
			return Settings.System.getInt(GalaApplication.getApplication().getContentResolver(),
					SCREEN_LIGHTON_BRIGHTNESS, 254);
		} else {
			return Settings.System.getInt(GalaApplication.getApplication().getContentResolver(),
					SCREEN_LIGHTOFF_BRIGHTNESS, 0);
		}
	}

	public static int getHeadlampFlag() {
		return Settings.System.getInt(GalaApplication.getApplication().getContentResolver(), "Headlamp", 0);
	}

	public static void setSystemBrightness(int brightness) {
		int misdaytime = getHeadlampFlag();
		ContentResolver resolver = GalaApplication.getApplication().getContentResolver();
		if (0 == misdaytime) {
			Settings.System.putInt(resolver, SCREEN_LIGHTON_BRIGHTNESS, brightness);
		} else {
			Settings.System.putInt(resolver, SCREEN_LIGHTOFF_BRIGHTNESS, brightness);
		}

		// Sent only to "com.cyrolor.stub.voiceserver", with the value under "brightness", after
		// the setting is written.
		Intent intent = new Intent(ACTION_RECV_UPDATE_BRIGHTNESS);
		intent.setPackage("com.cyrolor.stub.voiceserver");
		intent.putExtra("brightness", brightness);
		GalaApplication.getApplication().sendBroadcast(intent);
	}

	public static void setBackLightLevel(int nLightLevel) {
		final Intent intent = new Intent("xy.android.setScreenState");
		intent.putExtra("screenstate", nLightLevel);
		// 发送广播
		GalaApplication.getApplication().sendBroadcast(intent);
	}

	/**
	 * Values above 225 go straight to MAX_BRIGHTNESS; otherwise the value is rounded down to a
	 * multiple of 50 and raised one step, so 120 gives 150 and 225 gives 250.
	 */
	public static void addBrightness() {
		int light = getSystemBrightness();
		if (light > 225) {
			setSystemBrightness(MAX_BRIGHTNESS);
		} else {
			int level = light / BRIGHTNESS_STEP;
			setSystemBrightness((level + 1) * BRIGHTNESS_STEP);
		}
	}

	public static void delBrightness() {
		int light = getSystemBrightness();
		// Rounds down to the step below, e.g. 120 -> 50, 100 -> 50; below 100 it goes to 20.
		if (light < 2 * BRIGHTNESS_STEP) {
			setSystemBrightness(MIN_BRIGHTNESS);
		} else {
			int level = light / BRIGHTNESS_STEP;
			setSystemBrightness((level - 1) * BRIGHTNESS_STEP);
		}

	}

	/**
	 * When this app's own package is on top, the package from
	 * GlaNative.getRunningTaskPackageName(context, 1) is returned instead.
	 */
	public static String getTopPackageName(Context context) {
		String packetName = GlaNative.getTopPackageName(context);
		if (TextUtils.equals(context.getPackageName(), packetName)) {
			packetName = GlaNative.getRunningTaskPackageName(context, 1);
		}

		return packetName;
	}

	/**
	 * Matches exact package names plus any name containing "cld.navi"; a null argument that fails
	 * the equals checks throws NullPointerException at contains.
	 */
	public static boolean topIsNavi(String topPacketName) {
		return TextUtils.equals(topPacketName, "com.cyrolor.stub.voice_assistant2")
				|| TextUtils.equals(topPacketName, "com.autonavi.minimap")
				|| TextUtils.equals(topPacketName, "com.autonavi.xmgd.navigator")
				|| TextUtils.equals(topPacketName, "com.baidu.navi") || TextUtils.equals(topPacketName, "title.navi")
				|| topPacketName.contains("cld.navi") || TextUtils.equals(topPacketName, "com.autonavi.amapauto");
	}

	public static boolean topIsLocalMusic(String topPacketName) {
		return TextUtils.equals(topPacketName, "com.cyrolor.stub.localmusic");
	}

	public static boolean topIsMusic(String topPacketName) {
		return TextUtils.equals(topPacketName, "com.cyrolor.stub.localmusic")
				|| TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic");
	}

	public static boolean topIsPhone(String topPacketName) {

		return TextUtils.equals(topPacketName, "com.cyrolor.stub.voice_phone")
				|| TextUtils.equals(topPacketName, "com.autochips.bluetooth");
	}

	public static boolean topIsRadio(String topPaketName) {
		return TextUtils.equals(topPaketName, "com.cyrolor.stub.localradio");
	}

	/**
	 * 设置麦克风增益
	 */
	public static void setMicGain(int nGain) {

		// Passes a two-element config to AtcSettings.Audio.SetPCMConfig, 1120 first and the gain
		// second; the gain is not stored here, saveGain does that.
		int[] nConfig = new int[2];
		nConfig[0] = 1120;
		nConfig[1] = nGain;
		AtcSettings.Audio.SetPCMConfig(nConfig);
		Logcat.d("nGain:" + nGain);
	}

	public static void saveGain(int nGain, Context context) {
		SharedPreferences settings = context.getSharedPreferences("voice_learning", 0);
		settings.edit().putInt("gain", nGain).commit();
	}

	/**
	 * Reads the gain stored by saveGain in the "voice_learning" preferences, 50 when nothing was
	 * stored.
	 */
	public static int getGain(Context context) {
		SharedPreferences settings = context.getSharedPreferences("voice_learning", 0);
		return settings.getInt("gain", DEFAULT_GAIN);
	}

	/**
	 * Reads the "xy_light_level" system setting, 0 when absent; it is separate from the two
	 * brightness keys.
	 */
	public static int getScreenLight(Context context) {
		return Settings.System.getInt(context.getContentResolver(), "xy_light_level", 0);
	}

}
