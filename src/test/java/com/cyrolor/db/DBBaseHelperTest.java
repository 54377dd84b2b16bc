package com.cyrolor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBBaseHelperTest {

	public static class Song {
		private String name;
		private int order;
		private long size;

		public Song() {
		}

		Song(String name, int order, long size) {
			this.name = name;
			this.order = order;
			this.size = size;
		}
	}

	@Test
	public void rowsGoInAndComeBackAndTodaysRowsNeedNoServerRequest() {
		DBBaseHelper<Song> helper = new DBBaseHelper<Song>(RuntimeEnvironment.getApplication(), "songs.db", Song.class);
		QuoteParam<Boolean> isRequestServer = new QuoteParam<Boolean>();

		helper.getObjectFromTable(null, null, null, null, Song.class, isRequestServer);
		assertTrue(isRequestServer.getData());

		helper.insertObjectIntoTable(Arrays.asList(new Song("一", 1, 5000000000L), new Song("二", 2, 7)));
		List<Song> songs = helper.getObjectFromTable("name=?", new String[] {"一"}, null, null, Song.class, isRequestServer);

		assertFalse(isRequestServer.getData());
		assertEquals(1, songs.size());
		assertEquals("一", songs.get(0).name);
		assertEquals(1, songs.get(0).order);
		assertEquals(5000000000L, songs.get(0).size);
		songs = helper.getObjectFromTable(null, null, "_order DESC", "1", Song.class, null);
		assertEquals(1, songs.size());
		assertEquals("二", songs.get(0).name);
		helper.closeDb();
	}
}
