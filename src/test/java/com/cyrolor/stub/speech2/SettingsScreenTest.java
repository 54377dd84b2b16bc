/*
 * Tests ACT_Settings as the home screen opens it. A launch turns Wi-Fi on, starts LocalService and
 * then RemoteService, shows the wake-up name, and offers a head picker that saves the choice and
 * broadcasts it. Two tests make licensing fail, one through a refused registration and one through
 * a cached serial the engine rejects. In both, wake-up, voice and learning stay locked and show
 * the tip_authorizing_successed toast. awaitToast polls because the outcome of the authorisation
 * arrives later than the launch.
 */
package com.cyrolor.stub.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.network.api.WebServiceStandIn;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.HeadSelectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The launcher screen as the home screen opens it. */
	private ACT_Settings launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER, as the launcher sends it.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(mApp, ACT_Settings.class);
		return Robolectric.buildActivity(ACT_Settings.class, main).setup().get();
	}

	private static void awaitToast(String text) {
		// Polls until the latest toast has exactly this text.
		TestWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void opensWithServicesWakeUpNameAndAHeadPickerThatSavesTheChoice() {
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off first, so the check after launch shows the screen turned it on.
		wifi.setWifiEnabled(false);
		ACT_Settings settings = launch();

		assertTrue(wifi.isWifiEnabled());
		// The started-services queue is read in order: LocalService first, then RemoteService.
		assertEquals(LocalService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals(RemoteService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		// In the default portrait configuration the window is not fullscreen, unlike the land test
		// at the end.
		assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The shown text is voice_prompt + xiaole + hello joined with no separators.
		assertEquals(settings.getString(R.string.voice_prompt) + settings.getString(R.string.xiaole) + settings.getString(R.string.hello),
				((TextView) settings.findViewById(R.id.tv_wakeup_name)).getText().toString());

		View picker = settings.findViewById(R.id.iv_head_selection_scroolview);
		LinearLayout heads = (LinearLayout) settings.findViewById(R.id.head_selection_layout);
		// One child per head image.
		assertEquals(HeadSelectionUtils.getInstance().getHeads().length, heads.getChildCount());
		settings.findViewById(R.id.iv_head_selection).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Tapping the sixth head icon saves index 5, broadcasts the head change and hides the
		// picker again.
		heads.getChildAt(5).findViewById(R.id.head_icon).performClick();
		assertEquals(5, HeadSelectionUtils.getInstance().getCurHeadIndex());
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		assertEquals("com.speech.action.head.change", sent.get(sent.size() - 1).getAction());
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_head_selection).getVisibility());

		// the home key closes it
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		ShadowLooper.idleMainLooper();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void refusedRegistrationIsReportedAndVoiceStaysLocked() throws Exception {
		WebServiceStandIn server = WebServiceStandIn.start();
		ACT_Settings settings = launch();
		try {
			awaitToast(settings.getString(R.string.tip_authorization_failure));
		} finally {
			// The server is stopped in finally, so it does not outlive a wait that fails.
			server.stop();
		}
		// The loading dialog must be dismissed once the refusal has come in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A refused registration leaves no serial cached.
		assertTrue(CacheUtils.getInstance().getCn(settings).isEmpty());

		// This string resource is the toast that every locked control shows in these tests,
		// whatever its name says.
		String notAuthorised = settings.getString(R.string.tip_authorizing_successed);
		CheckBox wakeUp = (CheckBox) settings.findViewById(R.id.start_voice_wakeup_button);
		wakeUp.performClick();
		// The click is undone: the box stays unchecked and no wake-up state is saved.
		assertFalse(wakeUp.isChecked());
		assertFalse(CacheUtils.getInstance().getWakeUpState());
		assertEquals(notAuthorised, ShadowToast.getTextOfLatestToast());

		CheckBox voice = (CheckBox) settings.findViewById(R.id.start_voice_button);
		voice.performClick();
		// Advances the main looper by 2 s, so work the click posted with a delay has run before
		// the box is checked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(voice.isChecked());

		// Cleared so that the next toast can only have come from the learning button.
		ShadowToast.reset();
		settings.findViewById(R.id.voice_learning_button).performClick();
		assertEquals(notAuthorised, ShadowToast.getTextOfLatestToast());
		// nothing but the two keep-alive services was started: no voice service, no learning screen
		shadowOf(mApp).getNextStartedService();
		shadowOf(mApp).getNextStartedService();
		assertNull(shadowOf(mApp).getNextStartedService());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void cachedSerialIsRefusedByTheEngineAndVoiceStaysLocked() {
		// no registration server runs: a cached serial goes straight to the engine's licence check
		CacheUtils.getInstance().saveCn("0123456789", mApp);
		ACT_Settings settings = launch();
		awaitToast(settings.getString(R.string.tip_authorization_failure));
		// the last wait shown was the engine's authorisation (doAuth), not the network's
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertEquals(settings.getString(R.string.tip_authorizing_successed),
				((TextView) loading.findViewById(com.cyrolor.uibase.R.id.loading_prompt_textview)).getText().toString());

		CheckBox wakeUp = (CheckBox) settings.findViewById(R.id.start_voice_wakeup_button);
		wakeUp.performClick();
		assertFalse(wakeUp.isChecked());
		assertEquals(settings.getString(R.string.tip_authorizing_successed), ShadowToast.getTextOfLatestToast());
		// Even with a cached serial, no screen is opened while the licence fails.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeIsFullScreen() {
		ACT_Settings settings = launch();
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
