package com.cyrolor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Utilities {

	/**
	 * Hands the apk file to the system installer; the user confirms the install there.
	 */
	public static void installApk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// Needed because a context that is not an Activity, such as the application, can start an
		// activity only in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
