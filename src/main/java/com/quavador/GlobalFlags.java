package com.quavador;

import com.quavador.common.AIConstant;

public final class GlobalFlags {
	public static boolean debugEnabled = false;
	public static boolean verboseEnabled = false;
	public static int echoChannelCount = 0;
	public static int echoBufferSize = 16;
	static {
		if (AIConstant.ECHO_ENABLE) {
			echoChannelCount = 2;
			echoBufferSize = 12;
		}
	}
}
