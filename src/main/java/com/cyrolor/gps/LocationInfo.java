package com.cyrolor.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Forwards the fixes of the GPS provider to one LocationInfoListener. Updates are delivered on
 * the looper of the thread that requests them.
 */
public class LocationInfo {
	private LocationManager mLocationManager = null;
	private LocationInfoListener mLocationInfoListener = null;

	/**
	 * The same listener object goes to every request and to removeUpdates, so removeUpdates
	 * cancels them.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Fixes that arrive while no listener is set are dropped.
			if (mLocationInfoListener != null) {
				mLocationInfoListener.onLocationInfoChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationInfo(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the listener and starts updates at most every minTime ms and minDistance m.
	 */
	public void setLocationListener(LocationInfoListener listener, int minTime, int minDistance) {
		mLocationInfoListener = listener;
		requestLocationUpdates(minTime, minDistance);
	}

	/**
	 * Without the fine location permission the platform throws SecurityException.
	 */
	public void requestLocationUpdates(int minTime, int minDistance) {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
				mLocationListener);
	}

	/**
	 * The listener stays set, so a later requestLocationUpdates delivers to it again.
	 */
	public void removeUpdates() {
		mLocationManager.removeUpdates(mLocationListener);
	}
}
