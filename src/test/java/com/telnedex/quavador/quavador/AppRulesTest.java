package com.telnedex.quavador.quavador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrolor.AppManager;
import com.cyrolor.stub.speech2.DialogActivity;
import com.cyrolor.stub.speech2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
	/**
	 * A new recorder per test marks the voice panel as shown and builds its own ProcessAction.
	 */
	private final CommandRecorder mRecorder = new CommandRecorder();

	private String text(int id) {
		return mRecorder.app.getString(id);
	}

	/**
	 * Each call takes the next started activity off the shadow application's queue, so a start is
	 * consumed once; null means none is left.
	 */
	private String openedPackage() {
		Intent intent = mRecorder.started();
		return intent == null ? null : intent.getComponent().getPackageName();
	}

	@Test
	public void openLaunchesTheOnlyAppWhoseLabelHoldsTheName() {
		mRecorder.install("com.example.bt", "蓝牙");
		assertEquals(text(R.string.tip_word_server), mRecorder.say("打开蓝牙"));
		assertEquals("com.example.bt", openedPackage());

		// The same app opened from grammar semantics (domain app, action open, appname) and then
		// by the bare name with no verb.
		mRecorder.say("把蓝牙打开", "{\"domain\":\"app\",\"action\":\"open\",\"appname\":\"蓝牙\"}");
		assertEquals("com.example.bt", openedPackage());
		mRecorder.say("蓝牙");
		assertEquals("com.example.bt", openedPackage());
	}

	@Test
	public void severalMatchesOpenTheChooserWhereANameANumberOrATapPicksOne() {
		mRecorder.install("com.example.amap", "高德地图");
		mRecorder.install("com.example.baidu", "百度地图");
		// Two labels contain 地图, so nothing is launched directly: a prompt is spoken, listening
		// resumes, and the chooser opens.
		assertEquals(text(R.string.tip_find_app_speak), mRecorder.say("打开地图"));
		assertTrue(mRecorder.listenAgain);
		Intent chooser = mRecorder.started();
		assertEquals(DialogActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser gets parallel arrays, so a name and its package share an index.
		String[] names = chooser.getStringArrayExtra("select_appname_list");
		String[] packages = chooser.getStringArrayExtra("select_packet_list");
		assertEquals(2, names.length);

		// Saying a listed name opens the package at the same index, and a closedialog broadcast
		// dismisses the chooser.
		mRecorder.say(names[1]);
		assertEquals(packages[1], openedPackage());
		assertEquals("com.speech.action.closedialog", mRecorder.broadcast("com.speech.action.closedialog").getAction());

		mRecorder.say("打开地图");
		// The chooser start is consumed here, so the next started() returns the app launch.
		mRecorder.started();
		// An ordinal word picks by position: 第二个 selects index 1.
		mRecorder.say("第二个");
		assertEquals(packages[1], openedPackage());

		mRecorder.say("打开地图");
		mRecorder.started();
		((DialogActivity.DialogCallback) AppManager.getAppManager().getData()).onClick(0);
		assertEquals(packages[0], openedPackage());
		assertEquals(1, mRecorder.hidden);
	}

	@Test
	public void namesNotInstalledFallBackToTheMediaAppsOrAreReportedMissing() {
		// Every media package is labelled X, so these matches come from the spoken words, not the
		// labels, in the order radio, online radio, video, music, phone.
		String[] media = {"com.cyrolor.stub.localradio", "com.cyrolor.stub.newonlineradio", "com.cyrolor.stub.video",
				"com.cyrolor.stub.localmusic", "com.autochips.bluetooth"};
		for (String packageName : media) {
			mRecorder.install(packageName, "X");
		}
		mRecorder.say("打开收音机");
		assertEquals(media[0], openedPackage());
		mRecorder.say("帮我打开网络电台");
		assertEquals(media[1], openedPackage());
		mRecorder.say("看视频");
		assertEquals(media[2], openedPackage());
		mRecorder.say("打开音乐");
		assertEquals(media[3], openedPackage());
		mRecorder.say("打开电话");
		assertEquals(media[4], openedPackage());
		// With no matching label and no media fallback, apk_not_find is spoken and nothing starts.
		assertEquals(text(R.string.apk_not_find), mRecorder.say("打开游戏"));
		assertNull(mRecorder.started());
	}

	@Test
	public void closeStopsTheNamedRunningApp() {
		mRecorder.install("com.example.kugou", "酷狗");
		mRecorder.install("com.autonavi.amapauto", "高德地图");
		mRecorder.install("com.cyrolor.stub.voice_assistant2", "语音导航");
		mRecorder.tasks("com.example.kugou", "com.autonavi.amapauto", "com.cyrolor.stub.voice_assistant2");
		assertEquals(text(R.string.tip_word_server),
				mRecorder.say("关闭酷狗", "{\"domain\":\"app\",\"action\":\"close\",\"appname\":\"酷狗\"}"));
		// Closing a named running app sends a force-close broadcast with its package in
		// killapppkgname.
		assertEquals("com.example.kugou", mRecorder.broadcast("com.xy.forceclose.singel.app").getStringExtra("killapppkgname"));

		// A cloud device-control close of the map sends two broadcasts: a navigation one with
		// KEY_TYPE 10021, and a MAINUI_UPDATE to the voice assistant package with extras
		// KillAppSync and 1.
		assertEquals(text(R.string.tip_word_server), mRecorder.cloud("关掉地图", "设备控制", "", "{\"操作\":\"关闭\",\"对象\":\"退出地图\"}"));
		assertEquals(10021, mRecorder.broadcast("AUTONAVI_STANDARD_BROADCAST_RECV").getIntExtra("KEY_TYPE", 0));
		Intent kill = mRecorder.broadcast("com.cyrolor.intent.android.MAINUI_UPDATE");
		assertEquals("com.cyrolor.stub.voice_assistant2", kill.getPackage());
		assertArrayEquals(new String[] {"KillAppSync", "1"}, kill.getStringArrayExtra("extras"));

		assertEquals(text(R.string.tip_word_server),
				mRecorder.say("关闭调频", "{\"domain\":\"app\",\"action\":\"close\",\"appname\":\"调频\"}"));
		// 调频 is not an installed label, yet closing it targets the local radio package.
		assertEquals("com.cyrolor.stub.localradio", mRecorder.broadcast("com.cyrolor.intent.android.MAINUI_UPDATE").getPackage());
	}

	@Test
	public void aCloseWordAloneClosesTheAppOnTopButNeverTheLauncher() {
		mRecorder.tasks("com.autochips.bluetooth");
		// A bare close word with Bluetooth on top sends the Bluetooth kill action.
		mRecorder.say("返回");
		assertEquals("com.xy.kill.app.action.bluetooth", mRecorder.broadcast("com.xy.kill.app.action.bluetooth").getAction());

		mRecorder.tasks("com.android.launcher");
		mRecorder.say("关掉");
		// With the launcher on top, no force-close is sent.
		assertNull(mRecorder.broadcast("com.xy.forceclose.singel.app"));
		mRecorder.tasks(mRecorder.app.getPackageName(), "com.example.kugou");
		mRecorder.say("滚");
		// With this app's own package on top, the task below it is the one closed.
		assertEquals("com.example.kugou", mRecorder.broadcast("com.xy.forceclose.singel.app").getStringExtra("killapppkgname"));
	}
}
