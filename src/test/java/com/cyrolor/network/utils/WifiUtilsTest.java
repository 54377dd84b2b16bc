/*
 * Tests the WifiUtils singleton. Registering a callback reports the current Wi-Fi state straight
 * away, and each later broadcast is then mapped to a callback. removeInstance must unregister the
 * receiver through the same context it was registered with. tearDown removes the singleton, so
 * each test starts from a new instance.
 */
package com.cyrolor.network.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

	@After
	public void tearDown() {
		WifiUtils.removeInstance();
	}

	private static NetworkInfo wifi(NetworkInfo.State state) {
		// Builds an available Wi-Fi NetworkInfo, with only the connection state varying between
		// calls.
		return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	@Test
	public void currentStateFirstThenEachChange() {
		Application application = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is set to connected before registering, so the first entry in the list must come
		// from the current state rather than from a broadcast.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
		List<String> states = new ArrayList<String>();

		// The callback appends one word per call, so the list records both the order and the count
		// of calls.
		WifiUtils.getInstance().registerWifiStateCallback(new WifiUtils.WifiStateCallback() {
			@Override
			public void onWifiConnected() {
				states.add("connected");
			}

			@Override
			public void onWifiDisable() {
				states.add("disable");
			}

			@Override
			public void onWifiApOpen() {
				states.add("ap");
			}
		}, application);

		application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(NetworkInfo.State.DISCONNECTED)));
		// According to the expected list, an AP state of 13 yields "ap" and a state of 11 yields
		// "disable".
		application.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
		application.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
		application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(NetworkInfo.State.CONNECTED)));
		// Broadcasts are delivered on the main looper, so they have to be run before the list is
		// checked.
		ShadowLooper.idleMainLooper();

		// The order is: the current state ("connected"), then the disconnect, the AP opening, the
		// AP closing and the reconnect, one entry each.
		assertEquals(Arrays.asList("connected", "disable", "ap", "disable", "connected"), states);
	}

	@Test
	public void theReceiverIsUnregisteredFromTheContextThatRegisteredIt() {
		Application application = RuntimeEnvironment.getApplication();
		List<String> calls = new ArrayList<String>();
		// The wrapper records register and unregister calls made through this context only.
		Context first = new ContextWrapper(application) {
			@Override
			public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
				calls.add("register");
				return super.registerReceiver(receiver, filter);
			}

			@Override
			public void unregisterReceiver(BroadcastReceiver receiver) {
				calls.add("unregister");
				super.unregisterReceiver(receiver);
			}
		};
		WifiUtils.WifiStateCallback none = new WifiUtils.WifiStateCallback() {
			public void onWifiConnected() {
			}

			public void onWifiDisable() {
			}

			public void onWifiApOpen() {
			}
		};
		WifiUtils.getInstance().registerWifiStateCallback(none, first);
		// A second registration through a different context must neither register again through
		// first nor move where the later unregister goes.
		WifiUtils.getInstance().registerWifiStateCallback(none, application);
		WifiUtils.removeInstance();

		// Exactly one register and one unregister both went through first, the context that did
		// the original registration.
		assertEquals(Arrays.asList("register", "unregister"), calls);
	}
}
