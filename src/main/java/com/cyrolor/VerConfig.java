/*
 * Derives a build variant from string resources. getCurVer maps the ver_name resource to one of
 * three int codes and caches the result in a static field, and the is* checks compare against that
 * code. The client name is read from resources on every call.
 */
package com.cyrolor;

import android.content.Context;
import android.text.TextUtils;

import com.cyrolor.base.R;

public class VerConfig {
	public static final int HSAE_VER = 0;
	public static final int AC8217_VER = 1;
	public static final int AC3561_VER = 2;
	
	private static final String VER_HSAE_NAME = "HSAE";
	private static final String VER_AC8217_NAME = "ac8217";
	private static final String VER_AC3561_NAME = "ac3561";
	private static final String VER_DONGFANGQICHENG_NAME = "dongfangqicheng";

	private static int mCurVerNumber = -1;

	public static int getCurVer(Context context) {
		// An unrecognized name leaves -1, so the resource is read and compared again on every call
		// and all three version checks return false.
		if (-1 == mCurVerNumber) {
			String curVerName = context.getResources().getString(
					R.string.ver_name);

			if (curVerName.equals(VER_AC8217_NAME)) {
				mCurVerNumber = AC8217_VER;
			} else if (curVerName.equals(VER_HSAE_NAME)) {
				mCurVerNumber = HSAE_VER;
			} else if (curVerName.equals(VER_AC3561_NAME)) {
				mCurVerNumber = AC3561_VER;
			}
		}

		return mCurVerNumber;
	}
	

	public static boolean isAc8217(Context context) {
		return AC8217_VER == getCurVer(context);
	}

	public static boolean isHSAE(Context context) {
		return HSAE_VER == getCurVer(context);
	}

	public static boolean isAc3561(Context context) {
		return AC3561_VER == getCurVer(context);
	}

	public static String getClientName(Context context) {
		return context.getResources().getString(
				R.string.client_name);
	}

	public static boolean isDongfangqicheng(Context context) {
		return TextUtils.equals(VER_DONGFANGQICHENG_NAME,
				getClientName(context));
	}
}
