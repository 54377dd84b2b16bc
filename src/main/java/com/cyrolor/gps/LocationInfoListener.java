/*
 * Callback that LocationInfo calls with each new GPS fix.
 */
package com.cyrolor.gps;

import android.location.Location;

public interface LocationInfoListener {
	void onLocationInfoChanged(Location location);
}
