/*
 * Checks that a one-shot AndroidTimer fires exactly once when its delay runs out and not at all
 * once stopped, advancing the main looper with Robolectric's clock.
 */
package com.cyrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AndroidTimerTest {

	@Test
	public void onceTimerFiresAfterItsDelayAndNotWhenStopped() {
		// One-element array so the anonymous callback can count its calls.
		final int[] fired = {0};
		AndroidTimer timer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				fired[0]++;
			}
		}, true, true);
		timer.start(1000);
		assertTrue(timer.isActive());
		// 999 ms is one short of the delay, so nothing fires yet; the next 1 ms reaches 1000.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals(0, fired[0]);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(1, fired[0]);
		assertFalse(timer.isActive());

		timer.start(1000);
		timer.stop();
		assertFalse(timer.isActive());
		// Well past the 1000 ms delay, the count stays at 1 after stop().
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(1, fired[0]);
	}
}
