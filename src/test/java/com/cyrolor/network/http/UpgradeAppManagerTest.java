/*
 * Tests UpgradeAppManager against TestHttpServer. Each test serves JSON version documents by path,
 * pointing at a served APK, and drives the manager from a Robolectric activity. Its results are
 * read from the ShadowApplication queue of started activities and from the callback's download
 * path. Each test gets a fresh server, which tearDown stops.
 */
package com.cyrolor.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrolor.TestWait;
import com.cyrolor.network.autoupgrade.UpgradeDownloadActivity;
import com.cyrolor.network.autoupgrade.UpgradeMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAppManagerTest {
	private TestHttpServer mServer;
	private Application mApplication;
	/**
	 * The download path is set by the callback and read by the polling lambda in TestWait.until,
	 * which is why the field is volatile.
	 */
	private volatile String mDownloaded;

	private UpgradeAppManager.UpgradeAppCallback mCallback = new UpgradeAppManager.UpgradeAppCallback() {
		@Override
		public void onDownloadFinish(String url) {
			mDownloaded = url;
		}

		@Override
		public void onDownloadProgress(int progress) {
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = new TestHttpServer();
		mApplication = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String serveVersion(String path, int version, String apkUrl) {
		// Builds {"version":N,"info":"新版本N","url":apkUrl}. The info text is what the offer screen
		// gets as upgrade_message, so version 2 gives "新版本2".
		String json = "{\"version\":" + version + ",\"info\":\"新版本" + version + "\",\"url\":\"" + apkUrl + "\"}";
		return mServer.serve(path, json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// A 64 KiB APK of zero bytes, compared byte for byte once it has been saved.
		byte[] apk = new byte[64 * 1024];
		String apkUrl = mServer.serve("/app.apk", apk);
		ShadowApplication application = shadowOf(mApplication);
		// it starts its screens without FLAG_ACTIVITY_NEW_TASK: it is run from a screen
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UpgradeAppManager manager = new UpgradeAppManager(screen, mCallback);

		// the installed versionCode is 1: version 1 is not offered, version 2 is
		manager.requestNewAppVer(serveVersion("/same", 1, apkUrl));
		manager.requestNewAppVer(serveVersion("/newer", 2, apkUrl));
		// Both requests may have been answered by now, but only version 2 should have started a
		// screen, which is why the queue must be empty after one intent.
		TestWait.until(() -> application.peekNextStartedActivity() != null);
		Intent offer = application.getNextStartedActivity();
		assertEquals(UpgradeMainActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals("新版本2", offer.getStringExtra("upgrade_message"));
		assertNull(application.peekNextStartedActivity());

		// "upgrade now" on the offer: the progress screen is driven up to 100%, then told to quit
		// (the started activities are read latest first)
		manager.downBegin();
		// The peeked intent is the latest one started. The wait ends only when that intent carries
		// "quit" and the download callback has fired.
		TestWait.until(() -> mDownloaded != null && application.peekNextStartedActivity().hasExtra("quit"));
		// Drops the quit intent, so the next one read is the last progress update.
		application.getNextStartedActivity();
		Intent last = application.getNextStartedActivity();
		assertEquals(UpgradeDownloadActivity.class.getName(), last.getComponent().getClassName());
		assertEquals(100, last.getIntExtra("progress_update", -1));
		// mDownloaded is a file path, and that file must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(mDownloaded).toPath()));
	}

	@Test
	public void afterCancelTheStalledDownloadReportsNothingMore() throws Exception {
		ShadowApplication application = shadowOf(mApplication);
		UpgradeAppManager manager = new UpgradeAppManager(Robolectric.buildActivity(Activity.class).setup().get(), mCallback);
		// The APK is held at half of its 65536 bytes, so the download's progress can reach 50 and
		// then stops there.
		manager.requestNewAppVer(serveVersion("/newer", 2, mServer.serveHeld("/app.apk", new byte[64 * 1024])));
		// Takes the offer intent off the queue, unlike peek, so the later waits see only progress
		// intents.
		TestWait.until(() -> application.getNextStartedActivity() != null);
		manager.downBegin();
		// half the file has come, then the download stalls
		TestWait.until(() -> application.peekNextStartedActivity() != null
				&& application.peekNextStartedActivity().getIntExtra("progress_update", -1) == 50);
		manager.downCancel();
		// After cancel the queue is emptied, so any intent that appears from now on was sent after
		// the cancel.
		application.clearNextStartedActivities();
		mServer.release();
		// Releasing the second half and then sleeping 500 ms gives a late progress or finish
		// report time to show up in the queue.
		Thread.sleep(500);
		assertNull(application.peekNextStartedActivity());
	}

	@Test
	public void withoutNetworkNothingIsAsked() {
		ConnectivityManager connectivity = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The APK URL is empty because neither manager gets as far as downloading.
		String url = serveVersion("/newer", 2, "");

		// With no active network the first manager must not contact the server at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		new UpgradeAppManager(screen, mCallback).requestNewAppVer(url);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		new UpgradeAppManager(screen, mCallback).requestNewAppVer(url);
		TestWait.until(() -> shadowOf(mApplication).peekNextStartedActivity() != null);

		// The server counts every request, so 1 means only the manager created with a network
		// asked.
		assertEquals(1, mServer.requests.get());
	}
}
