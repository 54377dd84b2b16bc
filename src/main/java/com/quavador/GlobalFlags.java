/*
 * Holds process-wide logging switches and the echo capture setup; echo channels stay zero and mono
 * unless echo is enabled, then become two and stereo.
 */
package com.quavador;

import android.media.AudioFormat;

import com.quavador.common.AIConstant;

public final class GlobalFlags {
	public static boolean debugEnabled = false;
	public static boolean verboseEnabled = false;
	public static int echoChannelCount = 0;
	public static int echoChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	static {
		if (AIConstant.ECHO_ENABLE) {
			echoChannelCount = 2;
			echoChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
		}
	}
}
