/*
 * Starts MonitoringService directly with voice_action=start and checks where it leads: with no
 * voice run set up, the settings activity starts; once a VoiceRun is ready, the same start opens
 * the voice panel.
 */
package com.telnedex.quavador.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.ACT_Settings;
import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.VoiceRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Other apps' "start voice" (voice_action=start): the settings screen while voice is closed, the
 * voice panel once it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {
	private static void startVoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitoringService.class).putExtra("voice_action", "start");
		Robolectric.buildService(MonitoringService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void startVoiceOpensTheSettingsOrThePanel() {
		startVoice();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ACT_Settings.class.getName(), started.getComponent().getClassName());
		// NEW_TASK is required because the activity is started from a service context, which has
		// no task of its own.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		VoiceRun run = new VoiceRun().ready();
		try {
			startVoice();
			TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) != null);
		} finally {
			run.close();
		}
	}
}
