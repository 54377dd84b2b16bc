package com.cyrolor.stub.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cyrolor.TestWait;
import com.cyrolor.adapter.BaseFragmentPagerAdapter;
import com.cyrolor.uibase.BaseViewPager;
import com.cyrolor.uibase.PublicDialog;
import com.quavador.ShadowAIEngine;
import com.quavador.audio.SilentMicrophone;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.SystemInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Microphone calibration, opened by its own intent: the way there from the settings screen is
 * behind the licence check, which never passes here.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLearningScreenTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<ACT_VoiceLearning> mController;

	@Before
	public void setUp() {
		// Installed before any screen is built, so recording reads from it.
		SilentMicrophone.install();
	}

	@After
	public void tearDown() {
		// as the app releases them: the screen's onDestroy drops RecordUtils, the service ManageQuavador
		if (mController != null) {
			mController.pause().stop().destroy();
		}
		// ManageQuavador is shared state; dropping it keeps this test's engine out of the next.
		ManageQuavador.removeInstance();
	}

	private static View page(BaseViewPager pager, int index) {
		// The page view comes from the fragment the adapter holds for that index.
		return ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static View wave(BaseViewPager pager, int index) {
		return page(pager, index).findViewById(R.id.voice_waveform_view);
	}

	private static String dialogText() {
		PublicDialog dialog = (PublicDialog) ShadowDialog.getLatestDialog();
		// null when no dialog is showing, so a comparison against it is simply false while the
		// waits poll.
		return dialog != null && dialog.isShowing()
				? ((TextView) dialog.findViewById(com.cyrolor.uibase.R.id.dialog_myContentView)).getText().toString() : null;
	}

	@Test
	public void eachPageIsPassedBySayingItsSentenceAndTheLastSavesTheCalibration() throws Exception {
		String[] sentences = mApp.getResources().getStringArray(R.array.voice_learning_text);
		mController = Robolectric.buildActivity(ACT_VoiceLearning.class, new Intent(mApp, ACT_VoiceLearning.class)).setup();
		ACT_VoiceLearning screen = mController.get();
		BaseViewPager pager = (BaseViewPager) screen.findViewById(R.id.voice_learning_view_page);
		assertEquals(sentences.length, pager.getAdapter().getCount());

		// recording starts once the learning grammar is compiled and the recogniser is ready
		TestWait.until(() -> wave(pager, 0).getVisibility() == View.VISIBLE);

		ShadowAIEngine.hear(sentences[0]);
		// the result starts with a circle drawn round
		View tick = page(pager, 0).findViewById(R.id.voice_learning_result_view);
		TestWait.until(() -> tick.getVisibility() == View.VISIBLE);
		Canvas canvas = new Canvas();
		tick.draw(canvas);
		// One arc is drawn: the tick starts as a circle.
		assertEquals(1, Shadows.shadowOf(canvas).getArcPaintHistoryCount());
		TestWait.until(() -> pager.getCurrentItem() == 1);
		// silence is too quiet: the gain goes up, within 3 of the two-mic default 50
		assertEquals(53, SystemInfoUtils.getGain(mApp));

		// a wrong sentence: a cross, then the same page listens again
		ShadowAIEngine.hear(sentences[2]);
		View result = page(pager, 1).findViewById(R.id.voice_learning_result_view);
		TestWait.until(() -> result.getVisibility() == View.VISIBLE);
		// The waveform showing again means page 1 is listening again.
		TestWait.until(() -> wave(pager, 1).getVisibility() == View.VISIBLE);
		assertEquals(1, pager.getCurrentItem());

		// leaving before the end asks first
		screen.findViewById(R.id.quit_button).performClick();
		assertEquals(screen.getString(R.string.learning_not_finish), dialogText());
		// Cancel keeps the screen open, so the test carries on from page 1.
		ShadowDialog.getLatestDialog().findViewById(com.cyrolor.uibase.R.id.dialog_myBtnCancenl).performClick();

		// Page 1 is still open after the cross, so the loop starts there.
		for (int page = 1; page < sentences.length; page++) {
			ShadowAIEngine.hear(sentences[page]);
			int next = page + 1;
			// Each page but the last moves the pager on; the last one shows the
			// calibration-finished dialog instead.
			TestWait.until(next < sentences.length ? () -> pager.getCurrentItem() == next
					: () -> screen.getString(R.string.calibration_finish).equals(dialogText()));
		}
		// The calibration is saved before the dialog is confirmed.
		assertTrue(CacheUtils.getInstance().isVoiceLearning());
		// Confirming the finished dialog closes the screen.
		ShadowDialog.getLatestDialog().findViewById(com.cyrolor.uibase.R.id.dialog_myBtnSure).performClick();
		assertTrue(screen.isFinishing());
	}
}
