package com.cyrolor.gps;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the platform's GpsStatus API as apps targeting API 30 or lower get it (this app
 * targets 22); Robolectric refuses GpsStatus listeners above API 30 whatever the target. As on
 * the platform, each GnssStatus reported (ShadowLocationManager.simulateGnssStatus) reaches the
 * GpsStatus listeners as GPS_EVENT_SATELLITE_STATUS, and getGpsStatus then returns it as a
 * GpsStatus. Use with @Config(shadows = ShadowGpsStatusLocationManager.class).
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Map<GpsStatus.Listener, GnssStatus.Callback> mCallbacks = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
	private GnssStatus mStatus = null;

	@Implementation
	protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		GnssStatus.Callback callback = new GnssStatus.Callback() {
			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {
				mStatus = status;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		};
		mCallbacks.put(listener, callback);
		return registerGnssStatusCallback(Runnable::run, callback);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		GnssStatus.Callback callback = mCallbacks.remove(listener);
		if (callback != null) {
			unregisterGnssStatusCallback(callback);
		}
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// Unlike the platform, status is never filled in; the result is a new GpsStatus with time
		// to first fix 0, or status itself (even null) when none was reported.
		return mStatus == null ? status : GpsStatus.create(mStatus, 0);
	}
}
