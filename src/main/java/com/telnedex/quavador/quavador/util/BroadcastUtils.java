/*
 * Sends system broadcasts through the application context to control media playback, main volume
 * and mute. Play and pause are sent only when one of seven listed media packages is reported
 * running, while volume and mute are always sent.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.content.Intent;

import com.cyrolor.GalaApplication;
import com.cyrolor.utils.Logcat;

public class BroadcastUtils {
	public static void sendPlayBroadcast() {
		Context context = GalaApplication.getApplication();
		// The checks short-circuit, so the first package reported running ends them. If none is
		// running, no broadcast goes out.
		if (SystemInfoUtils.runingApk("com.cyrolor.stub.newonlinemusic",
				context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.localmusic",
						context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.localradio",
						context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.newonlineradio",context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.video",
						context)
				|| SystemInfoUtils
						.runingApk("com.cyrolor.stub.cdplay", context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.news", context)) {

			Logcat.d("------->sendPlayBroadcast<-----------");
			String strPlay = "xy.android.forceplay";
			sendBroadcastByName(strPlay);
		}
	}

	/**
	 * Uses the same package list and condition as sendPlayBroadcast, but sends the pause action.
	 */
	public static void sendStopBroadcast() {
		Context context = GalaApplication.getApplication();

		if (SystemInfoUtils.runingApk("com.cyrolor.stub.newonlinemusic",
				context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.localmusic",
						context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.localradio",
						context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.newonlineradio",
						context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.video",
						context)
				|| SystemInfoUtils
						.runingApk("com.cyrolor.stub.cdplay", context)
				|| SystemInfoUtils.runingApk("com.cyrolor.stub.news", context)) {
			String strStop = "xy.android.forcepause";
			sendBroadcastByName(strStop);
		}
	}

	public static void sendVolumeBroadcast(int vol) {
		Intent intent = new Intent("xy.android.main.volume.changed");
		// The volume is passed through unchanged, without any range check.
		intent.putExtra("McuMainVolume", vol);
		GalaApplication.getApplication().sendBroadcast(intent);
	}

	public static void sendMuteBroadcast(boolean volMute) {
		Intent intent = new Intent("xy.android.mute");
		// The boolean becomes an int extra: true sends 1, false sends 0.
		intent.putExtra("McuMuteState", volMute ? 1
				: 0);
		GalaApplication.getApplication().sendBroadcast(intent);
	}

	/**
	 * Builds an intent with only an action set, with no extras or target package.
	 */
	private static void sendBroadcastByName(String strIntent) {
		Intent intent = new Intent(strIntent);
		GalaApplication.getApplication().sendBroadcast(intent);
	}

}
