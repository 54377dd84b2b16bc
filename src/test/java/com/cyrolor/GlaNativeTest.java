/*
 * Checks that installApk on a file in a fresh temp folder returns true and then makes the package
 * readable by others and the folder enterable by others, while neither becomes writable by others.
 */
package com.cyrolor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GlaNativeTest {

	@Test
	public void aDownloadedPackageIsMadeReadableToTheInstallerButNotWritableByOthers() throws Exception {
		Path folder = Files.createTempDirectory("download");
		Path apk = Files.createTempFile(folder, "update", ".apk");

		assertTrue(GlaNative.installApk(apk.toString(), RuntimeEnvironment.getApplication()));
		// Polls until both permissions appear, since they may be set after installApk returns.
		TestWait.until(() -> permissions(apk).contains(PosixFilePermission.OTHERS_READ)
				&& permissions(folder).contains(PosixFilePermission.OTHERS_EXECUTE));

		// Checked only after the wait, once the permission changes have been made.
		assertFalse(permissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
		assertFalse(permissions(folder).contains(PosixFilePermission.OTHERS_WRITE));
	}

	/**
	 * Turns an IOException into a test failure, so callers, the lambda included, need no checked
	 * exception.
	 */
	private static Set<PosixFilePermission> permissions(Path path) {
		try {
			return Files.getPosixFilePermissions(path);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
