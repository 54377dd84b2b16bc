package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cyrolor.utils.Logcat;

/**
 * Connection state of the head unit and switching its Wi-Fi on or off.
 */
public class NetworkUtil {

	/**
	 * True when the active connection is Wi-Fi and it is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the active network is checked, so this is false when a mobile connection is the
		// active one, even if Wi-Fi is up too.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when any network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}

	public static void setWifiEnabled(boolean isEnabled, Context context) {
		// WifiManager is taken from the application context rather than the given one, so the
		// service is not tied to an Activity.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Logcat.d("setWifiEnabled:" + isEnabled);
		wifiManager.setWifiEnabled(isEnabled);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
