package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.R;
import com.quavador.ShadowAIEngine;
import com.telnedex.quavador.VoiceRun;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.VolumeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A voice session as the service runs it, on a unit that is not authorised: the wake word is heard
 * but the wake-up switch of the settings screen stays off behind the licence check, so the panel
 * opens only when asked for; then what is said reaches ProcessAction and its reply is shown and
 * spoken, and text other apps send is spoken while the panel is up.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private VoiceRun run;

	@Before
	public void setUp() {
		run = new VoiceRun().ready();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** The panel asked for as other apps ask for it (the steering wheel's voice key). */
	private void showPage() {
		// The broadcast is handled asynchronously, so the test waits for the prompt window instead
		// of asserting at once.
		context.sendBroadcast(new Intent("com.speech.action.showpage"));
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) != null);
	}

	@Test
	public void wakeWordIsIgnoredWhileWakeUpIsNotAuthorised() {
		ShadowAIEngine.hear(context.getString(R.string.hello_xiaochi));
		// An ignored wake word raises no event, so the test waits 1.5 s and then checks that
		// nothing opened.
		long heard = System.currentTimeMillis();
		TestWait.until(() -> System.currentTimeMillis() - heard > 1500);

		assertNull(VoiceRun.window(R.id.tv_prompt));
		// The floating button stays up, and the show state stays false.
		assertTrue(VoiceRun.window(R.id.easy_touch_view_imageview) != null);
		assertFalse(CacheUtils.getInstance().getViewShowState());
	}

	@Test
	public void shownPageListensAndAnswersOnThePanel() {
		showPage();
		// The identify view is visible as soon as the panel opens, before anything is heard.
		assertEquals(View.VISIBLE, VoiceRun.window(R.id.tv_prompt).findViewById(R.id.voice_identify_view).getVisibility());
		assertTrue(CacheUtils.getInstance().getViewShowState());
		ShadowAIEngine.hear("现在几点");

		String beijingTime = context.getString(R.string.beijing_time);
		TestWait.until(() -> run.spoke(beijingTime));
		// The first argument prints the shown text if the prefix check fails.
		assertTrue(VoiceRun.shown(), VoiceRun.shown().startsWith(beijingTime));
	}

	@Test
	public void muteSaidOnThePanelOutlastsTheNextSession() {
		showPage();
		ShadowAIEngine.hear("静音");
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) == null);
		assertTrue(VolumeUtils.getInstance().isMute());

		showPage();
		ShadowAIEngine.hear("现在几点");
		TestWait.until(() -> run.spoke(context.getString(R.string.beijing_time)));
		// Closing a later session with its voice head must leave the mute said earlier in place.
		VoiceRun.window(R.id.iv_voice).findViewById(R.id.iv_voice).performClick();
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) == null);
		assertTrue(VolumeUtils.getInstance().isMute());
	}

	@Test
	public void aMuteSetBeforeTheSessionOutlastsIt() {
		// A mute set before the panel opens must also survive closing it.
		VolumeUtils.getInstance().setMute(true);
		showPage();
		ShadowAIEngine.hear("现在几点");
		TestWait.until(() -> run.spoke(context.getString(R.string.beijing_time)));
		VoiceRun.window(R.id.iv_voice).findViewById(R.id.iv_voice).performClick();
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) == null);
		assertTrue(VolumeUtils.getInstance().isMute());
	}

	/** Opens the panel, lets it listen a moment and closes it with its voice head. */
	private void openAndClose() {
		showPage();
		long shown = System.currentTimeMillis();
		// Waits a second so the panel is listening before it is closed.
		TestWait.until(() -> System.currentTimeMillis() - shown > 1000);
		VoiceRun.window(R.id.iv_voice).findViewById(R.id.iv_voice).performClick();
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) == null);
	}

	@Test
	public void aWakeWordDroppedAfterSessionsLeavesRecognitionStopped() {
		// Two full sessions come first; then the wake word and a question are heard with no panel
		// up, and the answer is awaited once the panel is shown.
		openAndClose();
		openAndClose();
		ShadowAIEngine.hear(context.getString(R.string.hello_xiaochi));
		long heard = System.currentTimeMillis();
		TestWait.until(() -> System.currentTimeMillis() - heard > 1000);
		ShadowAIEngine.hear("你叫什么名字");
		// The 2.5 s count from the wake word, so the question has had 1.5 s.
		TestWait.until(() -> System.currentTimeMillis() - heard > 2500);

		showPage();
		TestWait.until(() -> run.spoke(context.getString(R.string.my_name_is_xiaole)));
	}

	@Test
	public void receivedTextIsShownAndSpokenOnlyWhileThePanelIsShown() {
		Intent data = new Intent("com.speech.action.receivedata").putExtra("content", "前方五百米右转");
		context.sendBroadcast(data);
		// Idling delivers the broadcast before the test checks that it was not spoken.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(run.spoke("前方五百米右转"));

		showPage();
		context.sendBroadcast(data);
		TestWait.until(() -> run.spoke("前方五百米右转"));
		// With the panel up, the same broadcast is both spoken and shown.
		assertEquals("前方五百米右转", VoiceRun.shown());
	}
}
