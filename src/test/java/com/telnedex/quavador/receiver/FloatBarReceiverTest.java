package com.telnedex.quavador.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.service.QuavadorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest receiver that opens and closes voice: at boot and ACC-on only when voice was left
 * open, always on the start and stop actions.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBarReceiverTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * The voice action of the service start the broadcast led to, or null.
	 */
	private String voiceActionOn(String broadcast) {
		application.sendBroadcast(new Intent(broadcast));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes what it returns, so each call sees only the start its own
		// broadcast caused.
		Intent started = shadowOf(application).getNextStartedService();
		if (started == null) {
			return null;
		}
		assertEquals(QuavadorService.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("action");
	}

	@Test
	public void bootAndAccOnOpenVoiceOnlyWhenItWasLeftOpen() {
		// A fresh app has no saved start state, so boot and ACC-on start nothing.
		assertNull(voiceActionOn(Intent.ACTION_BOOT_COMPLETED));
		assertNull(voiceActionOn("xy.android.acc.on"));

		// Once true is saved, the same two broadcasts open voice.
		CacheUtils.getInstance().saveStartState(true, application);
		assertEquals("open_voice", voiceActionOn(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("open_voice", voiceActionOn("xy.android.acc.on"));
	}

	@Test
	public void startAndStopActionsOpenAndCloseVoice() {
		// These two actions work with no start state saved.
		assertEquals("open_voice", voiceActionOn("com.xy.start.voice.server.action"));
		assertEquals("close_voice", voiceActionOn("com.xy.stop.voice.server.action"));
	}
}
