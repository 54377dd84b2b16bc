package com.cyrolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Work on background threads (AsyncTask, sockets, HTTP, engines) hands its results to the main
 * looper: this runs that looper, its clock following real time, until the condition holds, for at
 * most 10 s.
 */
public final class TestWait {
	public static void until(BooleanSupplier condition) {
		// The deadline is wall-clock time, 10 s from the call.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked first, so one that already holds returns without running the
		// looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The looper clock is moved 10 ms and the thread then sleeps 10 ms, so looper time
			// keeps pace with real time while background threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
