/*
 * Covers music, radio and news commands. A song goes to online search, the local player, or a
 * player already running behind navigation. Playback commands send key and control broadcasts,
 * frequencies are tuned for FM and AM, and radio and news apps are opened. Connectivity, installed
 * apps, running tasks and a scanned song set up each case. Several actions are held until
 * replySpoken, so each test calls it before checking them.
 */
package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.cyrolor.db.ScanMediaProviderStandIn;
import com.cyrolor.db.StorageSqlManager;
import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.quavador.util.GrammarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {
	private static final String ONLINE = "com.cyrolor.stub.newonlinemusic";
	private static final String LOCAL = "com.cyrolor.stub.localmusic";
	private final CommandRecorder mRecorder = new CommandRecorder();

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	/**
	 * With no active network, the rules treat the unit as offline.
	 */
	private void offline() {
		ConnectivityManager manager = (ConnectivityManager) mRecorder.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** A song file the media scanner found, and the grammar's music list built from the scan. */
	private String scannedSong(String name) throws Exception {
		// The file is created so its path exists on disk.
		File song = new File(mRecorder.app.getFilesDir(), name + ".mp3");
		song.createNewFile();
		Robolectric.setupContentProvider(ScanMediaProviderStandIn.class, "com.xygala.scan");
		new StorageSqlManager(mRecorder.app).insertIntoMediaSql(song.getPath(), name, StorageSqlManager.AUDIO_TYPE);
		new GrammarHelper(mRecorder.app).getMusicTitles();
		return song.getPath();
	}

	private String onlineQuery() {
		Intent intent = mRecorder.started();
		// An online search starts the online app's QtActivity with the query in which_first.
		assertEquals(ONLINE + ".QtActivity", intent.getComponent().getClassName());
		return intent.getStringExtra("which_first");
	}

	@Test
	public void musicIsSearchedOnlineWhenConnectedElseTheLocalPlayerOpens() {
		mRecorder.install(ONLINE, "在线音乐");
		mRecorder.install(LOCAL, "本地音乐");
		// When connected, 我想听音乐 speaks nothing and searches 音乐 online.
		assertNull(mRecorder.say("我想听音乐"));
		assertEquals("音乐", onlineQuery());
		mRecorder.cloud("播放周杰伦的稻香", "音乐", "播放", "{\"歌手\":\"周杰伦\",\"歌曲\":\"稻香\"}");
		// Singer and song are joined by ?@? in the query.
		assertEquals("周杰伦?@?稻香", onlineQuery());
		mRecorder.tasks(ONLINE);
		mRecorder.say("青花瓷");
		// With the online player running, a bare title is searched online.
		assertEquals("青花瓷", onlineQuery());

		offline();
		// Offline, the same title speaks network_error_not_netmusic.
		assertEquals(text(R.string.network_error_not_netmusic), mRecorder.say("青花瓷"));
		mRecorder.tasks();
		assertEquals(text(R.string.tip_word_server), mRecorder.say("我想听音乐"));
		// Offline with no tasks, the local music package is started.
		assertEquals(LOCAL, mRecorder.started().getPackage());
	}

	@Test
	public void aLocalSongPlaysOnceTheReplyIsSpokenOrAsksWhenNotFoundOffline() throws Exception {
		String path = scannedSong("稻香");
		mRecorder.tasks(LOCAL);
		assertEquals(text(R.string.tip_word_server), mRecorder.say("播放稻香", "{\"domain\":\"music\",\"action\":\"play\",\"song\":\"稻香\"}"));
		// Nothing starts until the reply has been spoken; then the music data action carries the
		// scanned path.
		assertNull(mRecorder.started());
		mRecorder.replySpoken();
		Intent play = mRecorder.started();
		assertEquals("com.cyrolor.stub.music.data", play.getAction());
		assertArrayEquals(new String[] {path}, play.getStringArrayExtra("path"));

		offline();
		// An unscanned song while offline asks for singer and song, and listens again.
		assertEquals(text(R.string.you_listen_who_music_and_which_first),
				mRecorder.say("播放七里香", "{\"domain\":\"music\",\"action\":\"play\",\"song\":\"七里香\"}"));
		assertTrue(mRecorder.listenAgain);
	}

	@Test
	public void withNavigationOnTopSongsGoToTheRunningLocalPlayerOrOnline() throws Exception {
		String path = scannedSong("稻香");
		mRecorder.install(ONLINE, "在线音乐");
		mRecorder.tasks("com.autonavi.amapauto", LOCAL);
		// This setting marks the local music activity as running.
		Settings.System.putInt(mRecorder.app.getContentResolver(), "localmusic_activity_isrunning", 1);
		mRecorder.say("播放稻香", "{\"domain\":\"music\",\"action\":\"play\",\"song\":\"稻香\"}");
		mRecorder.replySpoken();
		// With navigation on top and the local player running, the path is sent as
		// xy.voice.control input rather than by starting an activity.
		assertEquals(path, mRecorder.broadcast("xy.voice.control").getStringExtra("input"));

		// A song not in the scan goes to online search and speaks nothing.
		assertNull(mRecorder.say("播放七里香", "{\"domain\":\"music\",\"action\":\"play\",\"song\":\"七里香\"}"));
		assertEquals("七里香", onlineQuery());

		mRecorder.tasks("com.autonavi.amapauto", ONLINE);
		mRecorder.say("播放七里香", "{\"domain\":\"music\",\"action\":\"play\",\"song\":\"七里香\"}");
		// With the online player behind navigation, the title goes in switch_first_music.
		assertEquals("七里香", mRecorder.broadcast("xy.voice.control").getStringExtra("switch_first_music"));
	}

	@Test
	public void playPauseNextPreviousAndTheNthSongAreSentOnceTheReplyIsSpoken() {
		mRecorder.tasks(LOCAL);
		String[][] commands = {{"播放", null, "xy.android.forceplay"}, {"暂停", null, "xy.android.forcepause"},
				{"下一首", "{\"domain\":\"music\",\"action\":\"next\"}", "xy.android.nextmedia"}};
		// Android media key codes: 126 play, 127 pause and 87 next; 88 previous is checked below.
		int[] keys = {126, 127, 87};
		for (int i = 0; i < commands.length; i++) {
			mRecorder.say(commands[i][0], commands[i][1]);
			// No broadcast is sent before replySpoken; afterwards sendkey carries the key code.
			assertNull(mRecorder.broadcast(commands[i][2]));
			mRecorder.replySpoken();
			assertEquals(keys[i], mRecorder.broadcast("action.com.acloud.stub.sendkey").getIntExtra("KEY_CODE", 0));
		}
		mRecorder.cloud("上一首", "音乐", "切换", "{\"操作\":\"上一首\"}");
		mRecorder.replySpoken();
		assertEquals("xy.android.previousmedia", mRecorder.broadcast("xy.android.previousmedia").getAction());
		assertEquals(88, mRecorder.broadcast("action.com.acloud.stub.sendkey").getIntExtra("KEY_CODE", 0));

		mRecorder.say("第三首");
		mRecorder.replySpoken();
		Intent nth = mRecorder.broadcast("xy.voice.control");
		// 第三首 sends switch_first 3 to the local player package.
		assertEquals(3, nth.getIntExtra("switch_first", 0));
		assertEquals(LOCAL, nth.getPackage());
	}

	@Test
	public void radioFrequenciesAreTunedFromWordsOrTheCloudSlot() {
		mRecorder.say("调频九七点五");
		// 九七点五 becomes 975: the frequency without its decimal point.
		assertEquals("975", mRecorder.broadcast("xy.setfm.freq").getStringExtra("fm"));
		mRecorder.cloud("一零六点一兆赫", "收音机", "收听", "{\"频率\":\"FM106.1\"}");
		assertEquals("1061", mRecorder.broadcast("xy.setfm.freq").getStringExtra("fm"));
		mRecorder.cloud("中波一零零八", "收音机", "收听", "{\"频率\":\"AM1008\"}");
		// AM1008 goes in the am extra as 1008.
		assertEquals("1008", mRecorder.broadcast("xy.setfm.freq").getStringExtra("am"));
		assertNull(mRecorder.cloud("中波", "收音机", "收听", "{\"频率\":\"AM\"}"));
		// AM with no number speaks nothing and shows beyond_the_search_scope.
		assertEquals(text(R.string.beyond_the_search_scope), mRecorder.shown.get(mRecorder.shown.size() - 1));

		// 调频 alone asks for a frequency and listens again.
		assertEquals(text(R.string.you_say_radio_freq), mRecorder.say("调频"));
		assertTrue(mRecorder.listenAgain);
		mRecorder.say("调频搜索");
		// 调频搜索 sends the search string as input.
		assertEquals(text(R.string.search), mRecorder.broadcast("xy.voice.control").getStringExtra("input"));
		mRecorder.tasks("com.cyrolor.stub.localradio");
		mRecorder.say("幺零幺八");
		// With local radio on top, bare digits tune it: 幺零幺八 gives 1018 in the am extra.
		assertEquals("1018", mRecorder.broadcast("xy.setfm.freq").getStringExtra("am"));
	}

	@Test
	public void listeningToRadioOrNewsOpensThoseApps() {
		mRecorder.install("com.cyrolor.stub.localradio", "FM");
		mRecorder.install("com.cyrolor.stub.newonlineradio", "Net FM");
		mRecorder.say("我要听收音机");
		// The radio sentences start the matching installed radio packages.
		assertEquals("com.cyrolor.stub.localradio", mRecorder.started().getPackage());
		mRecorder.say("播放网络电台");
		assertEquals("com.cyrolor.stub.newonlineradio", mRecorder.started().getPackage());
		mRecorder.say("看新闻");
		Intent news = mRecorder.started();
		assertEquals("com.cyrolor.stub.news.QtActivity", news.getComponent().getClassName());
		// The news app's QtActivity receives the whole sentence in which_first.
		assertEquals("看新闻", news.getStringExtra("which_first"));
	}
}
