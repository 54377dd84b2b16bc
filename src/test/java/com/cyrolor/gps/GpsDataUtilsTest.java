/*
 * Checks that GpsDataUtils, after init, turns a location fix and a GNSS status into its position
 * state, coordinates and callback reports. The fix and the status are pushed through
 * ShadowLocationManager, with the extra shadow named in @Config, and idling the main looper
 * delivers them. Reports go into mReports in arrival order and the satellite array into
 * mSatellites. tearDown drops the shared instance.
 */
package com.cyrolor.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class)
public class GpsDataUtilsTest {
	/**
	 * Location reports are logged as longitude,latitude,speed; count reports as gpsInView/gpsInUse
	 * glonassInView/glonassInUse.
	 */
	private final List<String> mReports = new ArrayList<String>();
	private String[] mSatellites = null;

	@After
	public void tearDown() {
		GpsDataUtils.removeInstance();
	}

	@Test
	public void aFixAndTheSatellitesInViewAreReported() {
		Application application = RuntimeEnvironment.getApplication();
		ShadowLocationManager locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GpsDataUtils gps = GpsDataUtils.getInstance(application);
		gps.setGpsInfoCallback(new GpsInfo.GpsInfoCallback() {
			@Override
			public void setGpsSatelliteInfo(String[] gpsArr) {
				mSatellites = gpsArr;
			}

			@Override
			public void setGpsLocationInfo(String long_, String lati, float accu, double altitude, float fSpeed) {
				mReports.add(long_ + "," + lati + "," + fSpeed);
			}

			@Override
			public void setGpsCount(int iGpsInView, int iGpsInUse, int iGlonassInView, int iGLonassInUse) {
				mReports.add(iGpsInView + "/" + iGpsInUse + " " + iGlonassInView + "/" + iGLonassInUse);
			}
		});
		gps.init();
		// No fix has arrived yet, so the manager is not yet in position.
		assertFalse(gps.isInPosition());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087243);
		fix.setLongitude(116.3974799);
		fix.setSpeed(12.5f);
		fix.setTime(System.currentTimeMillis());
		locationManager.simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		locationManager.simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 38, 45, 120, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GLONASS, 6, 20, 30, 200, true, true, false, false, 0, false, 0)
				.build());
		ShadowLooper.idleMainLooper();

		assertTrue(gps.isInPosition());
		// Coordinates are cut to six decimals, not rounded: 116.3974799 gives 116.397479, where
		// rounding would give 116.397480.
		assertEquals(39.908724, gps.getLatitude(), 0);
		assertEquals(116.397479, gps.getLongitude(), 0);
		assertEquals("116.397479,39.908724,12.5", mReports.get(0));
		// One GPS satellite is in view and in use; one GLONASS satellite is in view and none is in
		// use.
		assertEquals("1/1 1/0", mReports.get(1));
		// Each entry gives the strength, a middle field (0 for the GPS satellite, 1 for the
		// GLONASS one) and the constellation letter with the satellite number.
		assertArrayEquals(new String[] {"38,0,G12", "20,1,R6"}, mSatellites);
	}

	@Test
	public void aFixWithinAThousandthOfADegreeKeepsItsSize() {
		Application application = RuntimeEnvironment.getApplication();
		ShadowLocationManager locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GpsDataUtils gps = GpsDataUtils.getInstance(application);
		gps.init();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Small values must keep six plain decimals: 0.0005123456 becomes 0.000512 and
		// -0.0000123456789 becomes -0.000012, keeping its sign even though one significant digit
		// is left.
		fix.setLatitude(0.0005123456);
		fix.setLongitude(-0.0000123456789);
		fix.setTime(System.currentTimeMillis());
		locationManager.simulateLocation(fix);
		ShadowLooper.idleMainLooper();

		assertEquals(0.000512, gps.getLatitude(), 0);
		assertEquals(-0.000012, gps.getLongitude(), 0);
	}
}
