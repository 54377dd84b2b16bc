/*
 * Runs QuavadorService through VoiceRun and checks two things: the floating button and saved start
 * state across open and close, and the grammar file rewritten after the download-finish broadcast.
 * For the rebuild, a system property points the phonebook reader at a temporary file, a song is
 * inserted through a registered media provider, and the panel is shown before the broadcast is
 * sent.
 */
package com.telnedex.quavador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.autochips.bluetooth.util.BTDBAdapter;
import com.cyrolor.db.ScanMediaProviderStandIn;
import com.cyrolor.db.StorageSqlManager;
import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.R;
import com.quavador.ShadowAIEngine;
import com.telnedex.quavador.VoiceRun;
import com.telnedex.quavador.quavador.util.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The voice service opened and closed by its start intents, and its grammar rebuilt from the
 * contacts, songs and apps when the phonebook has been synchronised.
 */
@RunWith(RobolectricTestRunner.class)
public class QuavadorServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private VoiceRun run;

	@After
	public void tearDown() {
		// Clears the phonebook property so later tests do not read this test's file; every test
		// assigns run, so close() here always has one.
		run.close();
		System.clearProperty(BTDBAdapter.PHONEBOOK_PROPERTY);
	}

	@Test
	public void openVoiceShowsTheButtonAndCloseVoiceRemovesIt() {
		// A plain VoiceRun without ready() already has the button in place and the start state
		// saved.
		run = new VoiceRun();
		assertNotNull(VoiceRun.window(R.id.easy_touch_view_imageview));
		assertTrue(CacheUtils.getInstance().getStartState(context));

		// Start id 2 follows the first start; close_voice removes the button, clears the start
		// state and stops the service.
		run.service.withIntent(VoiceRun.intent("close_voice")).startCommand(0, 2);
		assertNull(VoiceRun.window(R.id.easy_touch_view_imageview));
		assertFalse(CacheUtils.getInstance().getStartState(context));
		assertEquals(QuavadorService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void phonebookSyncRebuildsTheGrammarWithContactsSongsAndApps() throws IOException {
		run = new VoiceRun().ready();
		File grammar = new File(context.getFilesDir(), "grammar.net.bin");
		// Before any sync, the contact rule holds tip_no_people_speak and ends with ';' rather
		// than a newline.
		assertTrue(read(grammar).contains("$contact=" + context.getString(R.string.tip_no_people_speak) + ";"));

		File phonebook = new File(context.getCacheDir(), "phonebook.txt");
		// One contact in the "name,number" line format the phonebook reader splits at its last
		// comma.
		Files.write(phonebook.toPath(), "张三,13800000000\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty(BTDBAdapter.PHONEBOOK_PROPERTY, phonebook.getPath());
		// Registers the media provider under the com.xygala.scan authority so that the song insert
		// below has a provider to reach.
		Robolectric.setupContentProvider(ScanMediaProviderStandIn.class, "com.xygala.scan");
		new StorageSqlManager(context).insertIntoMediaSql("/mnt/usb/青花瓷.mp3", "青花瓷", StorageSqlManager.AUDIO_TYPE);
		context.sendBroadcast(new Intent("com.speech.action.showpage"));
		TestWait.until(() -> VoiceRun.window(R.id.tv_prompt) != null);
		context.sendBroadcast(new Intent(QuavadorService.ACTION_DOWNLOAD_FINISH));
		// After the rewrite, each rule ends with a newline, and the contact is the name taken from
		// the file.
		TestWait.until(() -> read(grammar).contains("$contact=张三\n"));
		assertTrue(read(grammar).contains("$song=青花瓷\n"));
		assertTrue(read(grammar).contains("$appname=" + context.getString(R.string.app_name) + "\n"));
		// the panel still listens with the new grammar
		ShadowAIEngine.hear("现在几点");
		TestWait.until(() -> run.spoke(context.getString(R.string.beijing_time)));
	}

	/**
	 * An unreadable or missing file reads as "", so until() keeps polling instead of throwing
	 * while the file is being written.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
