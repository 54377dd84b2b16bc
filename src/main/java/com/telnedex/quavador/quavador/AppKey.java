/*
 * Holds the two credential constants that Speak passes to the speech engine's init call.
 */
package com.telnedex.quavador.quavador;

public final class AppKey {

	/**
	 * 替换这里的appkey和secretkey
	 */
	public final static String APPKEY = "YOUR_APP_KEY";

	public final static String SECRETKEY = "YOUR_SECRET_KEY";
}
