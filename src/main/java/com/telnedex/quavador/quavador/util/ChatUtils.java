/*
 * Builds spoken chat replies from string resources: age, name, time, date and a welcome line. The
 * age and name answers keep per-instance counters, so each gives a full reply only the first time.
 * Later calls return a fixed deflecting line. getArrayString picks a random entry and also backs
 * the welcome line.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyrolor.stub.speech2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatUtils {

	private Context mContext = null;

	/**
	 * Goes above zero after the first getNameText call and never resets, so only one name answer
	 * per instance.
	 */
	private int mNameCount = 0;

	private int mOldCount = 0;

	public ChatUtils(Context context) {
		mContext = context;
	}


	/**
	 * Age is the time since first install, turned into minutes and then days. Under 180 days gives
	 * the half-year text. Otherwise the age is day/365 plus one years: 200 days gives 1, 400 days
	 * gives 2. If package lookup fails, the half-year default remains. Either way the my_old
	 * prefix is added.
	 */
	public String getFirstInstallTime() {
		String oldTime = "";
		if (mOldCount == 0) {
			mOldCount++;
			oldTime = getString(R.string.half_year_old);
			PackageManager pm;
			try {
				pm = mContext.getPackageManager();
				PackageInfo pi = pm
						.getPackageInfo(mContext.getPackageName(), 0);
				long time = pi.firstInstallTime;

				long nowTime = System.currentTimeMillis();
				long min = (nowTime - time) / (1000 * 60);
				long day = min / (24 * 60);

				if (day < 180) {
					// 不满半年
					oldTime = getString(R.string.half_year_old);
				} else {
					long year = (day / 365);
					oldTime = String.valueOf(year + 1) + getString(R.string.year_old);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			oldTime = getString(R.string.my_old) + oldTime;
		} else {
			oldTime = getString(R.string.old_secret);
		}
		return oldTime;
	}


	public String getNameText() {
		String name = "";
		if (mNameCount == 0) {
			mNameCount++;
			name = getString(R.string.my_name_is_xiaole);
			name += NameUtils.getInstance().getWakeUpName();
		} else {
			name = getString(R.string.that_old_asked_my_name);
		}
		return name;
	}

	public String getTime() {
		String beijingTime = "";
		// Hour and minute letters are joined with the localized point and minute strings to build
		// the pattern, in 24-hour form.
		SimpleDateFormat formatter = new SimpleDateFormat("HH"
				+ getString(R.string.point) + "mm" + getString(R.string.minute));

		Date curDate = new Date(System.currentTimeMillis());

		beijingTime = formatter.format(curDate);
		beijingTime = getString(R.string.beijing_time) + beijingTime;
		return beijingTime;
	}

	public String getDate() {
		String dateStr = "";
		String datePlus = "yyyy" + getString(R.string.year)
				+ "MM" + getString(R.string.month) + "dd"
				+ getString(R.string.day);
		SimpleDateFormat formatter = new SimpleDateFormat(datePlus);

		Date curDate = new Date(System.currentTimeMillis());
		dateStr = formatter.format(curDate);

		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
		// week_number must list Sunday first, and a shorter array just leaves the weekday off.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		String[] weekStr = mContext.getResources().getStringArray(R.array.week_number);
		if (week >= 0 && week < weekStr.length) {
			dateStr += weekStr[week];
		}
		return dateStr;
	}


	private String getString(int stringId) {
		return mContext.getString(stringId);
	}

	/***
	 * 获取欢迎语
	 */
	public String getWelcomeSpeack() {
		// When offline, returns the fixed network-error greeting instead of a random welcome.
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			return mContext.getString(R.string.network_error_welcom);
		}

		return getArrayString(R.array.welcome_speak);
	}

	public String getArrayString(int id) {
		String[] arrStr = mContext.getResources().getStringArray(id);
		int length = arrStr.length;
		// Math.random is in [0,1), so the truncated product falls in 0..length-1. An empty array
		// would make index 0 out of bounds.
		int index = (int) (Math.random() * length);
		return arrStr[index];
	}
}
