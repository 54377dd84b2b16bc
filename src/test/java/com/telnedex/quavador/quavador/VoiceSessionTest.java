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

import com.cyrolor.stub.speech2.R;
import com.quavador.ShadowAIEngine;
import com.telnedex.quavador.VoiceRun;
import com.telnedex.quavador.quavador.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A voice session as the service runs it: the wake word opens the panel and listening, what is
 * said reaches ProcessAction and its reply is shown and spoken, and text other apps send is
 * spoken while the panel is up.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private VoiceRun run;

	@Before
	public void setUp() {
		// the wake-up switch of the settings screen, saved on
		CacheUtils.getInstance().setWakeUpState(true);
		run = new VoiceRun().ready();
	}

	@After
	public void tearDown() {
		run.close();
	}

	private void wake() {
		ShadowAIEngine.hear(context.getString(R.string.hello_xiaochi));
		VoiceRun.until(() -> VoiceRun.window(R.id.tv_prompt) != null);
	}

	@Test
	public void wakeWordOpensThePanelAndListens() {
		wake();

		assertNull(VoiceRun.window(R.id.easy_touch_view_imageview));
		assertEquals(View.VISIBLE, VoiceRun.window(R.id.tv_prompt).findViewById(R.id.voice_identify_view).getVisibility());
		assertTrue(CacheUtils.getInstance().getViewShowState());
	}

	@Test
	public void questionIsAnsweredOnThePanelAndSpoken() {
		wake();
		ShadowAIEngine.hear("现在几点");

		String beijingTime = context.getString(R.string.beijing_time);
		VoiceRun.until(() -> run.spoke(beijingTime));
		assertTrue(VoiceRun.shown(), VoiceRun.shown().startsWith(beijingTime));
	}

	@Test
	public void receivedTextIsShownAndSpokenOnlyWhileThePanelIsShown() {
		Intent data = new Intent("com.speech.action.receivedata").putExtra("content", "前方五百米右转");
		context.sendBroadcast(data);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(run.spoke("前方五百米右转"));

		wake();
		context.sendBroadcast(data);
		VoiceRun.until(() -> run.spoke("前方五百米右转"));
		assertEquals("前方五百米右转", VoiceRun.shown());
	}
}
