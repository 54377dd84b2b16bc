/*
 * Sorts a media source name into local radio, net radio or video by checking it against
 * string-array resources. Local radio also matches any name containing the localized FM or AM
 * strings.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyrolor.stub.speech2.R;

public class AppNameUtils {

	/**
	 * Matches exactly against local_radio_list first, then falls back to a substring test.
	 * nameMedia must not be null here, because contains is called on it whenever no exact match is
	 * found.
	 */
	public static boolean isLocalRadio(String nameMedia, Context context) {
		String[] appNames = context.getResources().getStringArray(
				R.array.local_radio_list);

		for (int i = 0; i < appNames.length; i++) {
			if (TextUtils.equals(nameMedia, appNames[i])) {
				return true;
			}
		}

		if (nameMedia.contains(context.getString(R.string.fm))||nameMedia.contains(context.getString(R.string.am))) {
			return true;
		}

		return false;
	}
	
	/**
	 * Only exact, case-sensitive matches against net_radio_list count; no substring fallback.
	 */
	public static boolean isNetRadio(String nameMedia, Context context) {
		String[] appNames = context.getResources().getStringArray(
				R.array.net_radio_list);

		for (int i = 0; i < appNames.length; i++) {
			if (TextUtils.equals(nameMedia, appNames[i])) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Same exact-match test, against video_list.
	 */
	public static boolean isVideo(String nameMedia, Context context) {
		String[] appNames = context.getResources().getStringArray(
				R.array.video_list);

		for (int i = 0; i < appNames.length; i++) {
			if (TextUtils.equals(nameMedia, appNames[i])) {
				return true;
			}
		}

		return false;
	}
}
