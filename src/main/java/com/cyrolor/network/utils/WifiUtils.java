/*
 * Keeps one lazily created instance that turns Wi-Fi and hotspot broadcasts into calls on
 * registered callbacks. registerWifiStateCallback adds a callback and reports the current state to
 * it right away. On first use it also registers a single receiver on the given context. Hotspot
 * broadcasts map to onWifiApOpen or onWifiDisable, and network-state broadcasts map to
 * onWifiConnected or onWifiDisable. removeInstance unregisters the receiver, clears every callback
 * and drops the instance, so the next getInstance starts fresh.
 */
package com.cyrolor.network.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyrolor.utils.Logcat;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {

	/**
	 * Null until getInstance() is called, and null again after removeInstance().
	 */
	private static WifiUtils pThis = null;

	private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

	private Context mContext = null;

	/**
	 * Ensures registerReceiver is called once. It becomes true on first registration and false
	 * again in release().
	 */
	private boolean mIsRegisterBroadcast = false; // 是否已经注册广播

	/**
	 * Callbacks are notified in insertion order. Duplicates are kept, so a callback added twice is
	 * called twice.
	 */
	private List<WifiStateCallback> mWifiStateCallback = new ArrayList<WifiStateCallback>();

	private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (TextUtils.equals(action, WIFI_AP_STATE_CHANGED_ACTION)) {
				// If the extra is missing, the default matches neither case below, so no callback
				// is notified.
				int wifiApState = intent.getIntExtra(EXTRA_WIFI_AP_STATE,
						14); // 热点状态失败=14

				switch (wifiApState) {

				case 13: // 热点打开=13

					for (WifiStateCallback cb : mWifiStateCallback) {
						cb.onWifiApOpen();
					}

					break;

				case 11: // 热点关闭=11

					for (WifiStateCallback cb : mWifiStateCallback) {
						cb.onWifiDisable();
					}
					break;

				default:
					break;
				}

			} else if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {

			} else if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Only CONNECTED and DISCONNECTED notify callbacks. Other states are only logged.
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				if (parcelableExtra != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();

					Logcat.d("state:" + state);

					if (state == NetworkInfo.State.CONNECTED) {
						for (WifiStateCallback cb : mWifiStateCallback) {
							cb.onWifiConnected();
						}

					} else if (state == NetworkInfo.State.DISCONNECTED) {
						for (WifiStateCallback cb : mWifiStateCallback) {
							cb.onWifiDisable();
						}
					}
				}
			}
		}
	};

	private WifiUtils() {

	}

	public static WifiUtils getInstance() {
		if (pThis == null) {
			pThis = new WifiUtils();
		}

		return pThis;
	}

	/**
	 * 删除实例 在不用的地方将当前对象释放
	 */
	public static void removeInstance() {
		if (pThis != null) {
			pThis.release();
			pThis = null;
		}
	}

	/**
	 * 注册Wifi回调
	 */
	public void registerWifiStateCallback(WifiStateCallback cb, Context context) {

		// A null context throws before anything else, so even a non-null cb is not added.
		if (context == null) {
			throw new NullPointerException("context is null");
		} else if (!mIsRegisterBroadcast) {
			// The context that registers the receiver is kept, and release() unregisters the
			// receiver from that one.
			mContext = context;
		}

		if (cb != null) {
			mWifiStateCallback.add(cb);

			// The state is checked with the passed context, first hotspot and then Wi-Fi data.
			// Exactly one method fires, on the caller's thread, before the receiver exists.
			if (NetworkUtils.isOpenWifiAp(context)) { // 判断当前热点是否打开
				cb.onWifiApOpen();

			} else if (NetworkUtils.isWifiDataEnable(context)) { // 判断当前wifi是否连接

				cb.onWifiConnected();

			} else {
				cb.onWifiDisable();
			}
		}

		if (!mIsRegisterBroadcast) {

			mIsRegisterBroadcast = true;

			final IntentFilter filter = new IntentFilter();
			filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

			// With this registerReceiver overload, onReceive runs on the main thread.
			mContext.registerReceiver(mWifiBroadcastReceiver, filter);
		}
	}

	/**
	 * Removes only the first occurrence of a duplicated callback.
	 */
	public void unregisterWifiStateCallback(WifiStateCallback cb) {
		if (mWifiStateCallback.contains(cb)) {
			mWifiStateCallback.remove(cb);
		}
	}

	private void release() {
		mIsRegisterBroadcast = false;

		// mContext is set in the same call that registers the receiver, so only a registered
		// receiver is unregistered.
		if (mContext != null) {
			mContext.unregisterReceiver(mWifiBroadcastReceiver);
		}

		mWifiStateCallback.clear();
	}

	public interface WifiStateCallback {
		void onWifiConnected();

		void onWifiDisable();

		void onWifiApOpen();
	}

}
