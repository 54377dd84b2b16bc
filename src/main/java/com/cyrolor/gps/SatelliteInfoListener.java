/*
 * Receives from SatelliteInfo a fresh satellite list on each status event.
 */
package com.cyrolor.gps;

import android.location.GpsSatellite;

import java.util.List;

public interface SatelliteInfoListener {
	void onSatalliteInfoChanged(List<GpsSatellite> gpsSatList);
}
