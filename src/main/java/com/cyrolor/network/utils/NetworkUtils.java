package com.cyrolor.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
	/** WifiManager's hidden hotspot state "enabled". */
	private static final int WIFI_AP_STATE_ENABLED = 13;

	/**
	 * Whether any network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network, like no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the Wi-Fi hotspot is on. The state is read through the hidden
	 * WifiManager.getWifiApState(); where it cannot be read, the hotspot counts as off.
	 */
	public static boolean isOpenWifiAp(Context context) {
		// Application context, since the Wi-Fi service of an activity context can leak the
		// activity on older platforms.
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			Object state = WifiManager.class.getMethod("getWifiApState").invoke(manager);
			// A result that is not an Integer also counts as off.
			return state instanceof Integer && (Integer) state == WIFI_AP_STATE_ENABLED;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether Wi-Fi is connected.
	 */
	public static boolean isWifiDataEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_WIFI asks for Wi-Fi even when another network is the active one.
		NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
