package com.quavador.common;

import android.os.SystemClock;

/**
 * Marks the start of a timed section; the mark is logged at debug level.
 */
public final class Profiler {
    private static long startTime;

    private Profiler() {
    }

    public static void markStart() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        LogConfig.debug("Profiler", "start at " + startTime);
    }
}
