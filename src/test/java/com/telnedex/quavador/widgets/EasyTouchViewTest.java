/*
 * Drives the floating button with synthetic touch events through VoiceRun and checks its window
 * layout, its saved position and the panel it opens. A drag moves the button by the pointer's
 * offset and stores that offset in the touch_view preferences without opening the panel. A down
 * and up at one point replaces the button with the panel, which then answers speech.
 */
package com.telnedex.quavador.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.ui.view.VoiceTextView;
import com.quavador.ShadowAIEngine;
import com.telnedex.quavador.VoiceRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The floating voice button: dragged to a new place that is kept, tapped to talk.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyTouchViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private VoiceRun run;

	@After
	public void tearDown() {
		run.close();
	}

	/**
	 * Each event has zero down and event times and no meta state; only the action and coordinates
	 * vary between calls.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void dragMovesTheButtonAndKeepsItsPlace() {
		run = new VoiceRun().ready();
		View button = VoiceRun.window(R.id.easy_touch_view_imageview);
		touch(button, MotionEvent.ACTION_DOWN, 100, 100);
		touch(button, MotionEvent.ACTION_MOVE, 160, 130);
		touch(button, MotionEvent.ACTION_UP, 160, 130);

		WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
		// Down at (100,100) and move to (160,130) give dx 60 and dy 30; the window offset and the
		// saved floats must equal that delta.
		assertEquals(60, params.x);
		assertEquals(30, params.y);
		assertEquals(60f, context.getSharedPreferences("touch_view", 0).getFloat("view_x", 0), 0);
		assertEquals(30f, context.getSharedPreferences("touch_view", 0).getFloat("view_y", 0), 0);
		// A drag ends without opening the panel.
		assertNull(VoiceRun.window(R.id.tv_prompt));
	}

	@Test
	public void tapOpensThePanelAndListens() {
		run = new VoiceRun().ready();
		View button = VoiceRun.window(R.id.easy_touch_view_imageview);
		touch(button, MotionEvent.ACTION_DOWN, 50, 50);
		touch(button, MotionEvent.ACTION_UP, 50, 50);

		// The button's window is gone while the panel is open.
		assertNull(VoiceRun.window(R.id.easy_touch_view_imageview));
		assertNotNull(VoiceRun.window(R.id.tv_prompt));
		ShadowAIEngine.hear("几点了");
		TestWait.until(() -> run.spoke(context.getString(R.string.beijing_time)));

		// the prompt's dots also run after styled text
		TestWait.until(() -> VoiceRun.shown().startsWith(context.getString(R.string.beijing_time)));
		VoiceTextView prompt = (VoiceTextView) VoiceRun.window(R.id.tv_prompt).findViewById(R.id.tv_prompt);
		prompt.setText(new SpannedString("您好"), true);
		// Expects exactly two dots after "您好"; the wait gives the dot animation time to reach that
		// step.
		TestWait.until(() -> "您好..".equals(VoiceRun.shown()));
	}
}
