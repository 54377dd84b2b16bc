/*
 * Drives page-switching and on-screen list commands through the recorder, then checks the
 * resulting activity start or the broadcast on "xy.voice.control". Installed packages and the top
 * task pick the target. The music page starts the online player unless the local player is the top
 * task, and list selection is addressed to whichever package is on top. Commands that answer an
 * open list or dialog return tip_word_server.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrolor.stub.speech2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Going to a screen, and what the user says about the list or question on it. */
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {
	private final CommandRecorder mRecorder = new CommandRecorder();

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	/**
	 * Reads the recorded control broadcast; the commands below carry their payload in its command
	 * or switch_first extra and in its target package.
	 */
	private Intent control() {
		return mRecorder.broadcast("xy.voice.control");
	}

	@Test
	public void homeAndTheMusicPageAreOpened() {
		mRecorder.install("com.cyrolor.stub.newonlinemusic", "在线音乐");
		mRecorder.install("com.cyrolor.stub.localmusic", "本地音乐");
		// Home is started as a MAIN intent with the HOME category rather than a package, so only
		// the action and category are checked.
		assertEquals(text(R.string.goto_luanchered), mRecorder.say("回到主界面"));
		Intent home = mRecorder.started();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		assertEquals(text(R.string.gotoed_music), mRecorder.say("切换到音乐界面"));
		assertEquals("com.cyrolor.stub.newonlinemusic", mRecorder.started().getPackage());
		// Once the local player is the top task, the same music request starts it instead of the
		// online player.
		mRecorder.tasks("com.cyrolor.stub.localmusic");
		mRecorder.say("回到音乐");
		assertEquals("com.cyrolor.stub.localmusic", mRecorder.started().getPackage());
	}

	@Test
	public void anAppPageOpensTheAppTheNavigationOrTheRadio() {
		mRecorder.install("com.example.kugou", "酷狗");
		mRecorder.install("com.example.navi", "凯立德导航");
		mRecorder.install("com.cyrolor.stub.localradio", "FM");
		// For an installed app, the reply is gotoed followed by the app's label; for the map and
		// the radio, it is a fixed word, even though the radio package's label is FM.
		assertEquals(text(R.string.gotoed) + "酷狗", mRecorder.say("切换到酷狗界面"));
		assertEquals("com.example.kugou", mRecorder.started().getPackage());
		assertEquals(text(R.string.gotoed) + "地图", mRecorder.say("回到地图"));
		// "地图" resolves to the package installed above with the navigation label.
		assertEquals("com.example.navi", mRecorder.started().getPackage());
		assertEquals(text(R.string.gotoed) + "收音机", mRecorder.say("回到收音机页面"));
		assertEquals("com.cyrolor.stub.localradio", mRecorder.started().getPackage());
	}

	@Test
	public void pagesOfTheOpenListAreTurnedAndTheUserIsHeardAgain() {
		assertEquals(text(R.string.tip_word_server), mRecorder.say("下一页"));
		// Paging keeps listening on and sends nextpage or prepage as the command extra.
		assertTrue(mRecorder.listenAgain);
		assertEquals("nextpage", control().getStringExtra("command"));
		mRecorder.say("上一页");
		assertEquals("prepage", control().getStringExtra("command"));
	}

	@Test
	public void theNthItemGoesToTheAppOnTop() {
		mRecorder.tasks("com.cyrolor.stub.voice_assistant2");
		// For the assistant and phone packages, an ordinal gets no reply (null); an unknown top
		// package gets tip_word_server. Each time, the broadcast is addressed to the top package.
		assertNull(mRecorder.say("第二个"));
		assertEquals(2, control().getIntExtra("switch_first", 0));
		assertEquals("com.cyrolor.stub.voice_assistant2", control().getPackage());
		mRecorder.tasks("com.cyrolor.stub.voice_phone");
		assertNull(mRecorder.say("第三个"));
		assertEquals("com.cyrolor.stub.voice_phone", control().getPackage());
		mRecorder.tasks("com.example.list");
		assertEquals(text(R.string.tip_word_server), mRecorder.say("第十二个"));
		// switch_first holds the ordinal as a number, so the two-character numeral in "第十二个" must
		// come out as 12, not 1 or 2.
		assertEquals(12, control().getIntExtra("switch_first", 0));
		assertEquals("com.example.list", control().getPackage());
	}

	@Test
	public void sureAndCancelAnswerThePhoneOrNaviAssistant() {
		mRecorder.tasks("com.cyrolor.stub.voice_phone");
		// Each pair is the spoken word and the command extra it must produce; the negated "不打开"
		// must map to cancel. The assertion message names the word that failed.
		String[][] answers = {{"确定", "sure"}, {"是", "sure"}, {"取消", "cancel"}, {"不要", "cancel"}, {"不打开", "cancel"}};
		for (String[] answer : answers) {
			assertEquals(text(R.string.tip_word_server), mRecorder.say(answer[0]));
			assertEquals(answer[0], answer[1], control().getStringExtra("command"));
		}
	}
}
