/*
 * Checks that DBBaseHelper stores objects as table rows field by field and builds them back. The
 * cases covered are long and boxed values, an emptied number, a failed batch and two threads
 * inserting at once. getObjectFromTable takes a selection, its arguments, an order, a limit, the
 * class to build and an optional holder. That holder reports whether a server request is needed.
 */
package com.cyrolor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBBaseHelperTest {

	/**
	 * Each field maps to a column; order is stored in a column named _order, as the ordering and
	 * the hand-written table below show.
	 */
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

	/**
	 * Boxed fields let a column come back as null instead of 0 or false.
	 */
	public static class Clip {
		private Long length;
		private Boolean liked;
	}

	@Test
	public void rowsGoInAndComeBackAndTodaysRowsNeedNoServerRequest() {
		DBBaseHelper<Song> helper = new DBBaseHelper<Song>(RuntimeEnvironment.getApplication(), "songs.db", Song.class);
		QuoteParam<Boolean> isRequestServer = new QuoteParam<Boolean>();

		// On an empty table the holder reports that a server request is needed.
		helper.getObjectFromTable(null, null, null, null, Song.class, isRequestServer);
		assertTrue(isRequestServer.getData());

		// 5000000000 is beyond the int range, so size must be stored and read back as a long.
		helper.insertObjectIntoTable(Arrays.asList(new Song("一", 1, 5000000000L), new Song("二", 2, 7)));
		List<Song> songs = helper.getObjectFromTable("name=?", new String[] {"一"}, null, null, Song.class, isRequestServer);

		// Once rows have been inserted today, the holder reports that no request is needed.
		assertFalse(isRequestServer.getData());
		assertEquals(1, songs.size());
		assertEquals("一", songs.get(0).name);
		assertEquals(1, songs.get(0).order);
		assertEquals(5000000000L, songs.get(0).size);
		// Ordering by _order descending with the limit "1" keeps only the row whose order is 2.
		songs = helper.getObjectFromTable(null, null, "_order DESC", "1", Song.class, null);
		assertEquals(1, songs.size());
		assertEquals("二", songs.get(0).name);
		helper.closeDb();
	}

	@Test
	public void boxedValuesComeBackAndNullStaysNull() {
		DBBaseHelper<Clip> helper = new DBBaseHelper<Clip>(RuntimeEnvironment.getApplication(), "clips.db", Clip.class);
		Clip clip = new Clip();
		clip.length = 5000000000L;
		helper.insertObjectIntoTable(Arrays.asList(clip));
		Clip back = helper.getObjectFromTable(null, null, null, null, Clip.class, null).get(0);
		assertEquals(Long.valueOf(5000000000L), back.length);
		// liked was never set, so it must come back null, not false.
		assertNull(back.liked);
	}

	@Test
	public void anEmptiedNumberReadsAsZero() {
		DBBaseHelper<Song> helper = new DBBaseHelper<Song>(RuntimeEnvironment.getApplication(), "songs.db", Song.class);
		helper.insertObjectIntoTable(Arrays.asList(new Song("一", 1, 7)));
		ContentValues values = new ContentValues();
		// An empty string written into a number column reads back as 0, while the untouched order
		// keeps its value.
		values.put("size", "");
		helper.update(Song.class, values, null, null);
		Song song = helper.getObjectFromTable(null, null, null, null, Song.class, null).get(0);
		assertEquals(1, song.order);
		assertEquals(0, song.size);
	}

	@Test
	public void listsInsertedByTwoThreadsAtOnceEachGoInOnce() {
		// The override runs another insert while this one is part way through building its
		// statement. The join waits for that insert, so the test would hang if building the
		// statement held anything the other insert needed.
		DBBaseHelper<Song> helper = new DBBaseHelper<Song>(RuntimeEnvironment.getApplication(), "songs.db", Song.class) {
			private boolean mOtherStarted;

			@Override
			protected String getInsertProjectionParam(String[] projections) {
				// Only the first call starts the other thread; that thread's own call finds the
				// flag already set and goes straight on.
				if (!mOtherStarted) {
					// Another thread inserts its list while this one builds its statement.
					mOtherStarted = true;
					Thread other = new Thread(() -> insertObjectIntoTable(Arrays.asList(new Song("二", 2, 7))));
					other.start();
					try {
						other.join();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
				return super.getInsertProjectionParam(projections);
			}
		};
		helper.insertObjectIntoTable(Arrays.asList(new Song("一", 1, 5)));
		List<Song> songs = helper.getObjectFromTable(null, null, "_order", null, Song.class, null);
		// Each list went in once: there are two rows, with none lost or repeated.
		assertEquals(2, songs.size());
		assertEquals("一", songs.get(0).name);
		assertEquals("二", songs.get(1).name);
	}

	@Test
	public void aFailedBatchIsRolledBackAndReported() {
		// The table is created by hand with a unique name column so that a batch can fail. Its
		// name is the one the helper reads Song rows from.
		DBBaseHelper<Song> helper = new DBBaseHelper<Song>(RuntimeEnvironment.getApplication(), "songs.db",
				"create table tbl_DBBaseHelperTest$Song (name varchar unique, _order varchar, size varchar, update_time varchar)");
		// The second row repeats the unique name, so the batch returns false.
		assertFalse(helper.insertObjectIntoTable(Arrays.asList(new Song("一", 1, 5), new Song("一", 2, 7))));
		assertTrue(helper.insertObjectIntoTable(Arrays.asList(new Song("二", 3, 9))));
		List<Song> songs = helper.getObjectFromTable(null, null, null, null, Song.class, null);
		// Only the later batch's row is there, so the first row of the failed batch was rolled
		// back too.
		assertEquals(1, songs.size());
		assertEquals("二", songs.get(0).name);
	}
}
