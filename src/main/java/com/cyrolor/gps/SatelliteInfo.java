package com.cyrolor.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the satellite list of each GPS status change to one SatelliteInfoListener. Uses
 * GpsStatus, which the platform serves to apps targeting API 30 or lower.
 */
public class SatelliteInfo {
	private LocationManager mLocationManager = null;
	private SatelliteInfoListener mSatelliteInfoListener = null;
	/** Reused for every status read; dropped by reset() */
	private GpsStatus mGpsStatus = null;

	private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			// Only satellite status events are forwarded; first fix, start and stop events are
			// ignored.
			if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS || mSatelliteInfoListener == null) {
				return;
			}
			// Passing the previous GpsStatus lets the platform fill it in place; null makes it
			// create a new one.
			mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
			// Copied into a list because getSatellites returns an Iterable.
			List<GpsSatellite> satellites = new ArrayList<GpsSatellite>();
			for (GpsSatellite satellite : mGpsStatus.getSatellites()) {
				satellites.add(satellite);
			}
			mSatelliteInfoListener.onSatalliteInfoChanged(satellites);
		}
	};

	public SatelliteInfo(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets the listener and starts listening.
	 */
	public void setSatelliteListener(SatelliteInfoListener listener) {
		mSatelliteInfoListener = listener;
		requestUpdate();
	}

	public void requestUpdate() {
		// Needs the fine location permission.
		mLocationManager.addGpsStatusListener(mGpsStatusListener);
	}

	public void removeUpdate() {
		mLocationManager.removeGpsStatusListener(mGpsStatusListener);
	}

	/**
	 * After a cold start the satellites seen before are gone: the next status is read afresh.
	 */
	public void reset() {
		mGpsStatus = null;
	}
}
