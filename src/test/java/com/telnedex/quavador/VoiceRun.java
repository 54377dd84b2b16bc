package com.telnedex.quavador;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.R;
import com.quavador.audio.SilentMicrophone;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.service.QuavadorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The voice service opened as the receivers open it (extra action=open_voice); what the engine
 * stand-in speaks ("[TTS] text" on standard output) is kept.
 */
public final class VoiceRun {
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	public final ServiceController<QuavadorService> service;

	public VoiceRun() {
		SilentMicrophone.install();
		// Output goes both to the buffer that spoke() searches and to the real console, so spoken
		// lines stay visible.
		System.setOut(new PrintStream(printed, true) {
			@Override
			public void write(byte[] bytes, int offset, int length) {
				super.write(bytes, offset, length);
				console.write(bytes, offset, length);
			}
		});
		// The service is started with startId 1. close() sends its intent as startId 2.
		service = Robolectric.buildService(QuavadorService.class, intent("open_voice")).create().startCommand(0, 1);
	}

	/**
	 * Waits for the engines (wake-up, grammar, recognition) to be ready.
	 */
	public VoiceRun ready() {
		TestWait.until(() -> ManageQuavador.getInstance().getInitResult());
		return this;
	}

	/**
	 * Closes voice as the stop action does and ends the service; the in-memory state of the
	 * process (CacheUtils) goes with it.
	 */
	public void close() {
		// The close intent is delivered through startCommand before destroy, as the stop action
		// would deliver it.
		service.withIntent(intent("close_voice")).startCommand(0, 2).destroy();
		// what the engines still had under way lands in this test, not the next
		long settled = System.currentTimeMillis() + 300;
		TestWait.until(() -> System.currentTimeMillis() > settled);
		// System.out is restored last. The buffer stays readable through spoke() after closing.
		CacheUtils.removeInstance();
		System.setOut(console);
	}

	public static Intent intent(String action) {
		return new Intent(RuntimeEnvironment.getApplication(), QuavadorService.class).putExtra("action", action);
	}

	public boolean spoke(String text) {
		// This matches anywhere in everything printed since construction, so an earlier utterance
		// of the same text also counts.
		return printed.toString(StandardCharsets.UTF_8).contains("[TTS] " + text);
	}

	/**
	 * The overlay window holding the view of that id, or null.
	 */
	public static View window(int id) {
		Context context = RuntimeEnvironment.getApplication();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Only windows added through the WindowManager are searched. The first root view
		// containing the id wins.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * The text the voice panel shows, or null while it is not shown.
	 */
	public static String shown() {
		View panel = window(R.id.tv_prompt);
		// window() returns the root view, so the TextView is looked up again inside it.
		return panel == null ? null : ((TextView) panel.findViewById(R.id.tv_prompt)).getText().toString();
	}
}
