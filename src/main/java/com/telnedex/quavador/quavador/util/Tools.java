package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device identity handed to the speech engines.
 */
public class Tools {

	/**
	 * MAC address of the Wi-Fi interface, or an empty string when it cannot be read.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// With no connection info or no MAC address, the empty string is returned instead of null.
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}
}
