package com.telnedex.quavador.quavador.util;

import android.content.Intent;

import com.cyrolor.GalaApplication;
import com.cyrolor.utils.Logcat;

/**
 * Sends control commands to the car map app (com.autonavi.amapauto) through the broadcast
 * interface it publishes: action AUTONAVI_STANDARD_BROADCAST_RECV, the command in the int extra
 * KEY_TYPE and its arguments in further extras.
 */
public class GaodeMapUtils {
	private static final String ACTION_MAP_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";
	private static final String KEY_TYPE = "KEY_TYPE";

	/** Exit the map app. */
	private static final int TYPE_EXIT = 10021;
	/** Whole-route overview; EXTRA_IS_SHOW 0 enters it, 1 leaves it. */
	private static final int TYPE_OVERVIEW = 10006;
	/** Map operation: EXTRA_TYPE picks traffic (0), zoom (1) or view (2), EXTRA_OPERA the choice. */
	private static final int TYPE_MAP_OPERATION = 10027;

	private static final int OPERATION_TRAFFIC = 0;
	private static final int OPERATION_ZOOM = 1;
	private static final int OPERATION_VIEW = 2;

	/** Traffic: 0 on, 1 off. Zoom: 0 in, 1 out. View: 0 2D heading up, 2 3D heading up. */
	private static final int OPERA_TRAFFIC_ON = 0;
	private static final int OPERA_TRAFFIC_OFF = 1;
	private static final int OPERA_ZOOM_IN = 0;
	private static final int OPERA_ZOOM_OUT = 1;
	private static final int OPERA_VIEW_2D = 0;
	/**
	 * 3D is 2, not 1, as in the view values listed above.
	 */
	private static final int OPERA_VIEW_3D = 2;

	public GaodeMapUtils() {
	}

	public void quitMap() {
		sendBroadcast(new Intent(ACTION_MAP_RECV).putExtra(KEY_TYPE, TYPE_EXIT));
	}

	public void controlMapSize(boolean isZoomIn) {
		sendMapOperation(OPERATION_ZOOM, isZoomIn ? OPERA_ZOOM_IN : OPERA_ZOOM_OUT);
	}

	public void controlTMC(boolean isOpen) {
		sendMapOperation(OPERATION_TRAFFIC, isOpen ? OPERA_TRAFFIC_ON : OPERA_TRAFFIC_OFF);
	}

	public void controlMapDisplayWay(boolean is2D) {
		sendMapOperation(OPERATION_VIEW, is2D ? OPERA_VIEW_2D : OPERA_VIEW_3D);
	}

	/**
	 * Shows (true) or leaves (false) the overview of the whole route.
	 */
	public void searchWhole(boolean isShow) {
		Intent intent = new Intent(ACTION_MAP_RECV);
		intent.putExtra(KEY_TYPE, TYPE_OVERVIEW);
		// The mapping is inverted: true sends 0, which enters the overview, and false sends 1,
		// which leaves it.
		intent.putExtra("EXTRA_IS_SHOW", isShow ? 0 : 1);
		sendBroadcast(intent);
	}

	private void sendMapOperation(int type, int opera) {
		Intent intent = new Intent(ACTION_MAP_RECV);
		// Every map operation goes under one command; EXTRA_TYPE selects which kind, and
		// EXTRA_OPERA selects the choice within it.
		intent.putExtra(KEY_TYPE, TYPE_MAP_OPERATION);
		intent.putExtra("EXTRA_TYPE", type);
		intent.putExtra("EXTRA_OPERA", opera);
		sendBroadcast(intent);
	}

	private void sendBroadcast(Intent intent) {
		Logcat.d("map command:" + intent.getExtras());
		// The intent names only the action and no package, so every receiver registered for that
		// action gets it.
		GalaApplication.getApplication().sendBroadcast(intent);
	}
}
