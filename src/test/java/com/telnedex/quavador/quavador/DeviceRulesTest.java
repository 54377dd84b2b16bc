/*
 * Exercises the device-control rules for music volume, mute, display brightness, screen state and
 * Wi-Fi. Each test says sentences through CommandRecorder and reads back the music stream, system
 * settings, Wi-Fi state and sent broadcasts. The music stream starts at 6 in every test, and each
 * volume reply is checked against both the stream level and the MCU broadcast.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.quavador.util.VolumeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
	private final CommandRecorder mRecorder = new CommandRecorder();
	private final AudioManager mAudio = (AudioManager) mRecorder.app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * The stream maximum from the shadow audio manager is what the cloud max slot is expected to
	 * reach.
	 */
	private final int mMax = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	public DeviceRulesTest() {
		// The static VolumeUtils instance is cleared, so no object from an earlier test is reused.
		VolumeUtils.pThis = null;
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
	}

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	/** The reply spoken, then the level set on the music stream and sent to the MCU. */
	private void volume(String reply, int id, int level) {
		// The reply is the prefix string followed directly by the level, for example volume_added
		// then 8.
		assertEquals(text(id) + level, reply);
		assertEquals(level, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A default of -1 makes a missing extra fail the check.
		assertEquals(level, mRecorder.broadcast("xy.android.main.volume.changed").getIntExtra("McuMainVolume", -1));
	}

	@Test
	public void volumeWordsStepByTwoOrFive() {
		// Words step by 2 from 6: 加大 gives 8, then 小一点 gives 6.
		volume(mRecorder.say("音量加大"), R.string.volume_added, 8);
		assertFalse(mRecorder.listenAgain);
		volume(mRecorder.say("声音小一点"), R.string.volume_deled, 6);
		// 最小 goes to 1, not 0. 最大 from 1 only reaches 6, a step of 5, not the stream maximum.
		volume(mRecorder.say("音量调到最小"), R.string.volume_deled, 1);
		volume(mRecorder.say("把音量调到最大"), R.string.volume_added, 6);
	}

	@Test
	public void theCloudVolumeSlotStepsSetsOrRefuses() {
		// The cloud slot steps by 2 for + and -, max sets mMax, and a digit sets that exact level.
		volume(mRecorder.cloud("音量调高", "音量", "调节", "{\"音量\":\"+\"}"), R.string.volume_added, 8);
		volume(mRecorder.cloud("音量调低", "音量", "调节", "{\"音量\":\"-\"}"), R.string.volume_deled, 6);
		volume(mRecorder.cloud("音量调到最大", "音量", "调节", "{\"音量\":\"max\"}"), R.string.volume_added, mMax);
		volume(mRecorder.cloud("音量调到三", "音量", "调节", "{\"音量\":\"3\"}"), R.string.volume_been_transferre, 3);
		// 100 is refused with volume_out_of_range, leaving the level as it was.
		assertEquals(text(R.string.volume_out_of_range), mRecorder.cloud("音量调到一百", "音量", "调节", "{\"音量\":\"100\"}"));
		mRecorder.cloud("音量调到最小", "音量", "调节", "{\"音量\":\"min\"}");
		// The cloud min goes to 0, unlike the word rule's 1.
		assertEquals(0, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void muteAndUnmuteFollowTheReply() {
		String[][] sentences = {{"静音", "true"}, {"恢复声音", "false"}, {"关闭声音", "true"}, {"取消静音", "false"},
				{"关闭声音", "true"}, {"打开声音", "false"}};
		for (String[] sentence : sentences) {
			assertEquals(text(R.string.tip_word_server), mRecorder.say(sentence[0]));
			// The mute state is set only once the reply has been spoken, so replySpoken comes
			// before muted is read.
			mRecorder.replySpoken();
			assertEquals(sentence[0], Boolean.valueOf(sentence[1]), mRecorder.muted);
		}
		// A sentence about quiet music must not be taken as a mute command.
		mRecorder.say("我想听安静的音乐");
		mRecorder.replySpoken();
		assertFalse(mRecorder.muted);
	}

	@Test
	public void brightnessStepsUpAndDownWithinTheDayOrNightSetting() {
		String reply = mRecorder.say("亮度调高", "{\"domain\":\"brightness\",\"action\":\"up\"}");
		// The first step up reaches the maximum of 255, spoken as brightness_added plus max, with
		// listening on.
		assertTrue(reply, reply.startsWith(text(R.string.brightness_added) + text(R.string.max) + "，"));
		assertTrue(mRecorder.listenAgain);
		Intent update = mRecorder.broadcast("action.com.acloud.stub.update.brightness");
		assertEquals(255, update.getIntExtra("brightness", 0));
		assertEquals("com.cyrolor.stub.voiceserver", update.getPackage());

		reply = mRecorder.say("亮度调低", "{\"domain\":\"brightness\",\"action\":\"down\"}");
		// One step down from 255 speaks level 5 and stores 200 in lightOnBrightness.
		assertTrue(reply, reply.startsWith(text(R.string.brightness_deled) + "5，"));
		assertEquals(200, Settings.System.getInt(mRecorder.app.getContentResolver(), "lightOnBrightness", 0));

		// With Headlamp set to 1, steps act on lightOffBrightness, and going down reaches the
		// minimum of 20.
		Settings.System.putInt(mRecorder.app.getContentResolver(), "Headlamp", 1);
		reply = mRecorder.say("亮度调低", "{\"domain\":\"brightness\",\"action\":\"down\"}");
		assertTrue(reply, reply.startsWith(text(R.string.brightness_deled) + text(R.string.min)));
		assertEquals(20, Settings.System.getInt(mRecorder.app.getContentResolver(), "lightOffBrightness", 0));

		Settings.System.putInt(mRecorder.app.getContentResolver(), "lightOffBrightness", 80);
		reply = mRecorder.say("亮度调低", "{\"domain\":\"brightness\",\"action\":\"down\"}");
		// From 80, a single step down also lands on 20 and is spoken as min.
		assertTrue(reply, reply.startsWith(text(R.string.brightness_deled) + text(R.string.min)));
		assertEquals(20, Settings.System.getInt(mRecorder.app.getContentResolver(), "lightOffBrightness", 0));
	}

	@Test
	public void screenAndWifiAreSwitchedOnAndOff() {
		// Each sentence is paired with its screenstate: 2 for off or lock, 0 for on or unlock.
		String[][] sentences = {{"关闭屏幕", "2"}, {"打开屏幕", "0"}, {"锁屏", "2"}, {"解锁屏幕", "0"}};
		for (String[] sentence : sentences) {
			assertEquals(text(R.string.tip_word_server), mRecorder.say(sentence[0]));
			assertEquals(sentence[0], Integer.parseInt(sentence[1]),
					mRecorder.broadcast("xy.android.setScreenState").getIntExtra("screenstate", -1));
		}

		WifiManager wifi = (WifiManager) mRecorder.app.getSystemService(Context.WIFI_SERVICE);
		mRecorder.say("打开无线网");
		// The Wi-Fi enabled state itself is checked, not a broadcast.
		assertTrue(wifi.isWifiEnabled());
		mRecorder.say("关闭无线网");
		assertFalse(wifi.isWifiEnabled());
	}
}
