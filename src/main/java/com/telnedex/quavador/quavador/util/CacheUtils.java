/*
 * Stores voice settings in SharedPreferences behind a lazily created singleton. Most values go in
 * the voice_config file, while the touch view position goes in a separate touch_view file. One
 * flag, the view show state, is kept only in memory.
 */
package com.telnedex.quavador.quavador.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyrolor.GalaApplication;
import com.cyrolor.utils.Logcat;

/**
 * 缓存工具类
 */
public class CacheUtils {
	/**
	 * Created on the first getInstance call. removeInstance clears it, so the next call builds a
	 * fresh object with mIsViewState back to false.
	 */
	private static CacheUtils instance;

	private static final String CONFIG_FILE_NAME = "voice_config";

	private static final String START_CONFIG = "start_config";

	private static final String CONFIG_CN = "cn";

	private static final String CONFIG_WAKE_UP = "config_wake_up";

	private static final String CONFIG_TOUCH_VIEW_FILE = "touch_view";

	private static final String CONFIG_TOUCH_VIEW_X = "view_x";

	private static final String CONFIG_TOUCH_VIEW_Y = "view_y";

	private static final String CONFIG_VIEW_STATE = "config_view_state";
	
	private static final String CONFIG_VOICE_LEARNING_STATE = "config_voice_learning_state";

	/**
	 * Not persisted, so it is false after each new instance. Speak reads it to decide whether to
	 * start recording.
	 */
	private boolean mIsViewState = false;

	public static CacheUtils getInstance() {
		if (instance == null) {
			instance = new CacheUtils();
		}
		return instance;
	}

	public static void removeInstance() {
		instance = null;
	}

	/**
	 * 存储cn号
	 */
	public void saveCn(String cn, Context context) {
		// With a null context the save is skipped without any signal.
		SharedPreferences configShap = getSharedPreferences(context);
		if (configShap != null) {
			configShap.edit().putString(CONFIG_CN, cn).commit();
		}
	}

	/**
	 * 获取cn号
	 */
	public String getCn(Context context) {
		SharedPreferences configShap = getSharedPreferences(context);
		// Returns an empty string when the context is null or no value has been stored.
		String cn = "";
		if (configShap != null) {
			cn = configShap.getString(CONFIG_CN, "");
		}
		return cn;
	}

	/**
	 * 存储开始状态
	 */
	public void saveStartState(boolean isStart, Context context) {
		SharedPreferences configShap = getSharedPreferences(context);
		if (configShap != null) {
			configShap.edit().putBoolean(START_CONFIG, isStart).commit();
		}
	}

	/**
	 * 获取开始状态
	 */
	public boolean getStartState(Context context) {
		// Defaults to false for both a null context and a missing key.
		boolean isSuccess = false;
		SharedPreferences configShap = getSharedPreferences(context);
		if (configShap != null) {
			isSuccess = configShap.getBoolean(START_CONFIG, false);
		}
		return isSuccess;
	}

	public void setWakeUpState(boolean isStartWakeUp) {
		// Uses the application context, so the null guard in getSharedPreferences is not needed
		// here.
		SharedPreferences settings = getSharedPreferences(GalaApplication.getApplication());
		settings.edit().putBoolean(CONFIG_WAKE_UP, isStartWakeUp).commit();
	}

	public boolean getWakeUpState() {
		SharedPreferences settings = getSharedPreferences(GalaApplication
				.getApplication());
		return settings.getBoolean(CONFIG_WAKE_UP, false);
	}

	public void setViewShowState(boolean state) {
		mIsViewState = state;
	}

	public boolean getViewShowState() {
		return mIsViewState;
	}

	public void saveVoiceLearningState(boolean isLearning) {
		 SharedPreferences settings = getSharedPreferences(GalaApplication.getApplication());
		 settings.edit().putBoolean(CONFIG_VOICE_LEARNING_STATE, isLearning).commit();
	}
	
	public boolean isVoiceLearning(){
		SharedPreferences settings = getSharedPreferences(GalaApplication
				.getApplication());
		return settings.getBoolean(CONFIG_VOICE_LEARNING_STATE, false);
	}
	
	public void saveTouchViewPos(float x,float y){
		// Each coordinate is committed separately, so x and y are written in two synchronous
		// writes.
		SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences(CONFIG_TOUCH_VIEW_FILE, Activity.MODE_PRIVATE);
		settings.edit().putFloat(CONFIG_TOUCH_VIEW_X, x).commit();
		settings.edit().putFloat(CONFIG_TOUCH_VIEW_Y, y).commit();
		Logcat.d("x:"+x+" y:"+y);
	}
	
	public float getTouchViewPosX(){
		SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences(CONFIG_TOUCH_VIEW_FILE, Activity.MODE_PRIVATE);
		// Returns 0 when no position has been saved; getTouchViewPosY behaves the same.
		return settings.getFloat(CONFIG_TOUCH_VIEW_X, 0);
	}
	
	public float getTouchViewPosY(){
		SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences(CONFIG_TOUCH_VIEW_FILE, Activity.MODE_PRIVATE);
		return settings.getFloat(CONFIG_TOUCH_VIEW_Y, 0);
	}
	
	/**
	 * Returns null for a null context, which is why the context-taking methods check the result.
	 */
	private SharedPreferences getSharedPreferences(Context context) {
		if (context != null) {
			return context.getSharedPreferences(CONFIG_FILE_NAME,
					Activity.MODE_PRIVATE);
		}
		return null;
	}
}
