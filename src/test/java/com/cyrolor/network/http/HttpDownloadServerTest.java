/*
 * Checks HttpDownloadServer's download queue against a local TestHttpServer. Downloads run one
 * after another into a temporary folder, are checked against an MD5 when one is given, and can be
 * cancelled while running or while still queued. Callbacks land in Download objects, and
 * TestWait.until runs the main looper until they reach the expected state. tearDown cancels all
 * tasks on the shared server before stopping the HTTP server, so no download carries into the next
 * test.
 */
package com.cyrolor.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrolor.TestWait;
import com.cyrolor.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadServerTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private TestHttpServer mServer;
	private String mDir;

	/** What a download reported; callbacks come from the main and the download threads. */
	private static class Download implements HttpUtils.DownloadInfoCallback {
		/**
		 * These are volatile because download threads write them while the test thread polls them.
		 */
		volatile boolean finished, cancelled;
		volatile String path;
		volatile long progress;

		@Override
		public void onProgressUpdate(String path, long nCurDownSize, long nFileTotalSize) {
			progress = nCurDownSize;
		}

		@Override
		public void onFinish(String path) {
			this.path = path;
			finished = true;
		}

		@Override
		public void onCancel(long nCurDownSize, String path) {
			cancelled = true;
		}

		@Override
		public void onError(String path, int errorCode, String errorString) {
		}

		@Override
		public void onSpeed(long downSizeSpeed, String speed) {
		}
	}

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		// Seeding with the size gives the same content on every run for a given size.
		new Random(size).nextBytes(data);
		return data;
	}

	@Before
	public void setUp() throws Exception {
		mServer = new TestHttpServer();
		mDir = mFolder.getRoot().getPath();
	}

	@After
	public void tearDown() {
		HttpDownloadServer.getInstance().cancelAllTask();
		mServer.stop();
	}

	@Test
	public void queuedDownloadsFinishOneAfterAnother() throws Exception {
		byte[] first = bytes(200 * 1024);
		byte[] second = bytes(3000);
		File firstFile = new File(mDir, "first.apk");
		// The file is written only to compute its MD5 and is then deleted, so the download has to
		// create it again.
		Files.write(firstFile.toPath(), first);
		String md5 = MD5.getMD5Sun(firstFile.getPath());
		firstFile.delete();
		Download a = new Download();
		Download b = new Download();

		HttpDownloadServer server = HttpDownloadServer.getInstance();
		// The expected MD5 and the length as a decimal string are passed for checking; the second
		// download passes empty strings for both.
		server.downloadApkFile(mServer.serve("/first.apk", first), mDir, "first.apk", md5, "" + first.length, a);
		server.downloadApkFile(mServer.serve("/second.ogg", second), mDir, "second.ogg", "", "", b);
		TestWait.until(() -> a.finished && b.finished);

		assertEquals(firstFile.getPath(), a.path);
		// The last progress report equals the full 204800 bytes.
		assertEquals(first.length, a.progress);
		assertArrayEquals(first, Files.readAllBytes(firstFile.toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(b.path).toPath()));
	}

	@Test
	public void cancelStopsTheRunningDownloadDropsAQueuedOneAndTheQueueGoesOn() throws Exception {
		Download running = new Download();
		Download queued = new Download();
		Download last = new Download();
		// The held URL keeps its response open until release(), so this download is still running
		// while the cancels are made.
		String runningUrl = mServer.serveHeld("/running.apk", bytes(100 * 1024));
		String queuedUrl = mServer.serve("/queued.apk", bytes(10));

		HttpDownloadServer server = HttpDownloadServer.getInstance();
		server.downloadApkFile(runningUrl, mDir, "running.apk", "", "", running);
		server.downloadApkFile(queuedUrl, mDir, "queued.apk", "", "", queued);
		server.downloadApkFile(mServer.serve("/last.apk", bytes(10)), mDir, "last.apk", "", "", last);
		// Waiting for bytes of the held download to arrive makes sure it is the running task.
		TestWait.until(() -> running.progress > 0);

		server.cancelTask(queuedUrl);
		// Cancelling a queued task reports onCancel at once.
		assertTrue(queued.cancelled);
		server.cancelTask(runningUrl);
		mServer.release();
		TestWait.until(() -> running.cancelled && last.finished);

		assertFalse(running.finished);
		// The partly written file of the cancelled download is removed.
		assertFalse(new File(mDir, "running.apk").exists());
		assertFalse(new File(mDir, "queued.apk").exists());
		assertTrue(new File(mDir, "last.apk").exists());
		// Only the running download and the last one reached the server; the queued one was
		// dropped without a request.
		assertEquals(2, mServer.requests.get());
	}

	@Test
	public void aFileWhoseMd5DoesNotMatchIsNotFinished() {
		Download small = new Download();
		// The expected MD5 is a 32-hex-digit value that is not the digest of the served bytes.
		HttpDownloadServer.getInstance().downloadSmallFile(mServer.serve("/small.png", bytes(500)), mDir, "small.png",
				"0123456789abcdef0123456789abcdef", "", small);
		TestWait.until(() -> small.finished);

		// A mismatch still ends in onFinish, but with a null path and with the file removed.
		assertNull(small.path);
		assertFalse(new File(mDir, "small.png").exists());
	}
}
