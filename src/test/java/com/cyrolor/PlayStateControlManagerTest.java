/*
 * Checks how PlayStateControlManager turns broadcasts into calls on its player and voice-control
 * interfaces. Each implementation appends a short name to mCalls, so one list shows both the calls
 * made and their order. send() broadcasts and then idles the main looper, so each action is
 * handled before the next one goes out. The shared instance is given a context with init before
 * its receivers act, and tearDown removes it so each test starts fresh.
 */
package com.cyrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
public class PlayStateControlManagerTest {
	private final Application mApplication = RuntimeEnvironment.getApplication();
	private final List<String> mCalls = new ArrayList<String>();
	/**
	 * The steering-wheel callbacks are logged under their own names, so they can never pass for a
	 * plain play or pause.
	 */
	private final PlayStateControlManager.PlayStateInterface mPlayer = new PlayStateControlManager.PlayStateInterface() {
		public void play() { mCalls.add("play"); }
		public void pause() { mCalls.add("pause"); }
		public void stop() { mCalls.add("stop"); }
		public void onPlay() { mCalls.add("onPlay"); }
		public void onPause() { mCalls.add("onPause"); }
		public void steeringWheelPlay() { mCalls.add("wheelPlay"); }
		public void steeringWheelPause() { mCalls.add("wheelPause"); }
		public void playAndPause() { mCalls.add("playAndPause"); }
		public void quitApp() { mCalls.add("quit"); }
		public void prev() { mCalls.add("prev"); }
		public void next() { mCalls.add("next"); }
	};
	private final PlayStateControlManager.VoiceControlInterface mVoice = new PlayStateControlManager.VoiceControlInterface() {
		public void nextPage() { mCalls.add("nextPage"); }
		public void prePage() { mCalls.add("prePage"); }
		public void sureOrCancel(boolean isSure) { mCalls.add("sure " + isSure); }
		public void onContent(String info) { mCalls.add("content " + info); }
		public void switchFirst(int switchNum) { mCalls.add("switch " + switchNum); }
	};

	@After
	public void tearDown() {
		PlayStateControlManager.removeInstance();
	}

	private void send(String action) {
		send(new Intent(action));
	}

	private void send(Intent intent) {
		mApplication.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playerFollowsIgnitionReverseAndSteeringWheelAndVoicePaging() {
		PlayStateControlManager manager = PlayStateControlManager.getInstance();
		manager.init(mApplication, mPlayer, null);
		manager.initVoiceControlInterface(mVoice);

		send("xy.android.acc.off");        // ignition off: stop, and deaf to all but ignition on
		send("xy.android.nextmedia");
		send("xy.android.acc.on");         // play again
		send("xy.android.avin.come");      // reversing: pause, wheel keys ignored, no play
		send("xy.android.nextmedia");
		// Unlocking the screen while reversing must add nothing to the list.
		send("xy.android.unlock.screen");
		send("xy.android.avin.leave");     // play again
		send("xy.android.nextmedia");
		// Both voice broadcasts go out before the looper idles, yet they are handled in the order
		// sent. The command extra and the switch_first extra each select a different callback.
		mApplication.sendBroadcast(new Intent("xy.voice.control").putExtra("command", "nextpage"));
		mApplication.sendBroadcast(new Intent("xy.voice.control").putExtra("switch_first", 2));
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("stop", "play", "pause", "play", "next", "nextPage", "switch 2"), mCalls);
	}

	@Test
	public void aVoicePlayRequestPlays() {
		PlayStateControlManager.getInstance().init(mApplication, mPlayer, null);
		send("xy.voice.play");
		// A voice play request calls onPlay first and then play.
		assertEquals(Arrays.asList("onPlay", "play"), mCalls);
	}

	@Test
	public void voicePagingAskedForBeforeInitIsSetUpOnceThereIsAContext() {
		PlayStateControlManager manager = PlayStateControlManager.getInstance();
		// Before init there is no context, so the interface cannot be set up yet and false comes
		// back, but the manager keeps it.
		assertFalse(manager.initVoiceControlInterface(mVoice));
		manager.init(mApplication, mPlayer, null);
		// Passing null here does not replace the interface given earlier. Once there is a context
		// the held interface is set up, and prepage reaches it.
		assertTrue(manager.initVoiceControlInterface(null));
		send(new Intent("xy.voice.control").putExtra("command", "prepage"));
		assertEquals(Arrays.asList("prePage"), mCalls);
	}
}
