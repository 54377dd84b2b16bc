/*
 * Catches exceptions that no thread handled, renders each full stack trace into a string, and logs
 * it as an error when debugging is on, otherwise as a warning.
 */
package com.quavador;

import com.quavador.common.LogConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		ex.printStackTrace(pw);
		String exMsg = sw.getBuffer().toString();
		if (GlobalFlags.debugEnabled) {
			LogConfig.error("AIUncaughtExceptionHandler", exMsg);
		} else {
			LogConfig.warn("AIUncaughtExceptionHandler", exMsg);
		}
	}

}
