/*
 * Checks replies that need no other app, plus text that reaches the assistant through the
 * receive-data broadcast. Results are read from the recorder's spoken and shown lists, its
 * listenAgain flag, its hidden count and its buttons string. The error table feeds result codes
 * straight into parseResult to follow how repeated silences lead to a goodbye. The broadcast tests
 * use CacheUtils' view state to switch between speaking and hiding.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.quavador.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Small talk, leaving, recognition errors, and text other apps hand to the assistant to speak. */
@RunWith(RobolectricTestRunner.class)
public class TalkRulesTest {
	private final CommandRecorder mRecorder = new CommandRecorder();

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	@Test
	public void ageNameTimeAndDateAreAnsweredAndTheUserIsHeardAgain() {
		// Backdates the first install by 400 days; the reply must say 2, so a year that has
		// started counts as a whole one.
		shadowOf(mRecorder.app.getPackageManager()).getInternalMutablePackageInfo(mRecorder.app.getPackageName())
				.firstInstallTime = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
		assertEquals(text(R.string.my_old) + 2 + text(R.string.year_old), mRecorder.say("你几岁了"));
		assertTrue(mRecorder.listenAgain);
		// Other phrasings of the age and name questions get their own fixed replies, old_secret
		// and that_old_asked_my_name.
		assertEquals(text(R.string.old_secret), mRecorder.say("你多大了"));
		assertEquals(text(R.string.my_name_is_xiaole) + text(R.string.xiaole), mRecorder.say("你叫什么名字"));
		assertEquals(text(R.string.that_old_asked_my_name), mRecorder.say("你的名字是什么"));

		String time = mRecorder.say("现在几点");
		// The time reply is matched as a pattern of two digits for hours and two for minutes
		// between the fixed words, because the clock moves between runs.
		assertTrue(time, time.matches(text(R.string.beijing_time) + "\\d\\d" + text(R.string.point) + "\\d\\d" + text(R.string.minute)));
		String[] week = mRecorder.app.getResources().getStringArray(R.array.week_number);
		String date = mRecorder.say("今天星期几");
		assertTrue(date, date.startsWith(new SimpleDateFormat("yyyy年MM月dd日").format(new Date())));
		// The last part must be today's week_number entry, indexed by Date.getDay(), which returns
		// 0 for Sunday.
		assertTrue(date, date.endsWith(week[new Date().getDay()]));
	}

	@Test
	public void goodbyeAndOneKeyCleanCloseTheDialogue() {
		// Goodbye and one-key clean both stop listening; the clean command also sends the
		// xy.onekeyclean.start broadcast.
		assertEquals(text(R.string.tip_bye_bye), mRecorder.say("不用了谢谢"));
		assertFalse(mRecorder.listenAgain);
		assertEquals(text(R.string.action_clean_finish), mRecorder.say("一键清理"));
		assertFalse(mRecorder.listenAgain);
		assertEquals("xy.onekeyclean.start", mRecorder.broadcast("xy.onekeyclean.start").getAction());
	}

	@Test
	public void unheardSpeechAndErrorsAskAgainUntilTheThirdSilence() {
		// An empty result shows tip_unlisten_speak but speaks it with tip_zhong_word replaced by
		// tip_cong_word, so the shown and spoken texts differ.
		assertEquals(text(R.string.tip_unlisten_speak).replace(text(R.string.tip_zhong_word), text(R.string.tip_cong_word)),
				mRecorder.say(""));
		assertEquals(text(R.string.tip_unlisten_speak), mRecorder.shown.get(mRecorder.shown.size() - 1));
		// Each row pairs an error code with the resource id to be spoken, stored as a string to
		// fit the array. Code 2 speaks tip_not_speak twice, then tip_bye_bye the third time, then
		// tip_not_speak again, so the count restarts after the goodbye.
		String[][] errors = {{"1", R.string.tip_unlisten_speak + ""}, {"3", R.string.tip_network_error + ""},
				{"2", R.string.tip_not_speak + ""}, {"2", R.string.tip_not_speak + ""}, {"2", R.string.tip_bye_bye + ""},
				{"2", R.string.tip_not_speak + ""}};
		for (String[] error : errors) {
			mRecorder.action.parseResult(error[0], false);
			assertEquals(text(Integer.parseInt(error[1])), mRecorder.spoken.get(mRecorder.spoken.size() - 1));
			// Listening must resume after every reply except the goodbye.
			assertEquals(Integer.parseInt(error[1]) != R.string.tip_bye_bye, mRecorder.listenAgain);
		}
	}

	/**
	 * A null content or hideVoice leaves that extra out entirely. idleMainLooper runs the
	 * registered receiver before the caller reads the recorder.
	 */
	private void receive(String content, Boolean hideVoice) {
		Intent intent = new Intent("com.speech.action.receivedata");
		if (content != null) {
			intent.putExtra("content", content);
		}
		if (hideVoice != null) {
			intent.putExtra("hideVoice", hideVoice.booleanValue());
		}
		// Every call sends the same button extras, which the first test sees as "true true 5" in
		// the buttons string.
		intent.putExtra("showSelectedButton", true).putExtra("timeCount", 5).putExtra("isMonitoring", true);
		mRecorder.app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void textFromOtherAppsIsSpokenWithItsButtonsOrHidesThePanel() {
		receive("请选择第几个", false);
		assertEquals("请选择第几个", mRecorder.spoken.get(0));
		assertTrue(mRecorder.listenAgain);
		assertEquals("true true 5", mRecorder.buttons);
		// hideVoice true shows the text without keeping listening on; a later null content with
		// hideVoice true hides the panel once.
		receive("已为您打开", true);
		assertEquals("已为您打开", mRecorder.shown.get(1));
		assertFalse(mRecorder.listenAgain);
		receive(null, true);
		assertEquals(1, mRecorder.hidden);

		// With the view state cleared, hideVoice true no longer hides, while hideVoice false
		// hides; the buttons stay null and the spoken list ends with two entries.
		CacheUtils.getInstance().setViewShowState(false);
		mRecorder.buttons = null;
		receive("你好", true);
		assertEquals(1, mRecorder.hidden);
		receive("你好", false);
		assertEquals(2, mRecorder.hidden);
		assertNull(mRecorder.buttons);
		assertEquals(2, mRecorder.spoken.size());
	}
}
