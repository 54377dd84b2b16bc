/*
 * Checks that StorageSqlManager writes scanned media paths into a content provider and reads them
 * back split by audio and video type.
 */
package com.cyrolor.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageSqlManagerTest {

	@Test
	public void theScannedListIsQueriedByType() {
		// Registering the provider class under this authority lets the manager's provider calls
		// resolve inside the test.
		Robolectric.setupContentProvider(ScanMediaProviderStandIn.class, "com.xygala.scan");
		StorageSqlManager manager = new StorageSqlManager(RuntimeEnvironment.getApplication());

		manager.insertIntoMediaSql("/mnt/usb/a.mp3", "a", StorageSqlManager.AUDIO_TYPE);
		manager.insertIntoMediaSql("/mnt/usb/b.mp4", "b", StorageSqlManager.VIDEO_TYPE);
		manager.insertIntoMediaSql("/mnt/usb/c.mp3", "c", StorageSqlManager.AUDIO_TYPE);

		// Paths come back filtered by type and in the order they were inserted.
		assertEquals(Arrays.asList("/mnt/usb/a.mp3", "/mnt/usb/c.mp3"), manager.queryAudioFile());
		assertEquals(Arrays.asList("/mnt/usb/b.mp4"), manager.queryVideoFile());
	}
}
