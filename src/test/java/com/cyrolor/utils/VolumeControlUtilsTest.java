/*
 * Checks VolumeControlUtils against Robolectric's AudioManager. It sets the volume and reads the
 * music stream back, then registers a listener and sends the volume and mute broadcasts. It
 * expects the listener to get them in order, and tearDown drops the shared instance after each
 * test.
 */
package com.cyrolor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeControlUtilsTest {
	private final Application mApplication = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// JUnit runs this after every test, pass or fail, so a later test does not start from the
		// instance this test configured.
		VolumeControlUtils.removeInstance();
	}

	@Test
	public void volumeIsSetOnTheMusicStreamAndChangesAreReported() {
		AudioManager audio = (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
		VolumeControlUtils volume = VolumeControlUtils.getInstance();

		volume.setVolume(5, mApplication);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.setVolume(108, mApplication);
		// The assertion expects a request of 108 to leave the music stream at 8.
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Only the main thread touches this list: the broadcasts are queued and the receivers run
		// when the main looper is idled.
		List<String> changes = new ArrayList<String>();
		volume.setVolumeControlInterface(new VolumeControlUtils.VolumeControlInterface() {
			@Override
			public void onMute(boolean isMute) {
				changes.add("mute " + isMute);
			}

			@Override
			public void onVolume(int volumeControl) {
				changes.add("volume " + volumeControl);
			}
		}, mApplication);
		mApplication.sendBroadcast(new Intent("xy.android.main.volume.changed").putExtra("McuMainVolume", 12));
		mApplication.sendBroadcast(new Intent("xy.android.mute").putExtra("McuMuteState", 1));
		// Delivers the two queued broadcasts; without this the receivers would not have run before
		// the assertion.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("volume 12", "mute true"), changes);
	}
}
