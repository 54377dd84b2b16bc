/*
 * Walks the upgrade flow through its two screens. The offer screen shows the message from its
 * intent, and its upgrade-now button opens the download screen and finishes the offer screen. The
 * download screen shows progress sent through new intents and closes on cancel. The listener is
 * static, so it is set before either screen is built, and calls records begin and cancel in order.
 */
package com.cyrolor.network.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrolor.network.R;
import com.cyrolor.network.downinterface.DownBeginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreensTest {

	@Test
	public void offerOpensDownloadScreenWhichShowsProgressAndCancels() {
		final List<String> calls = new ArrayList<String>();
		UpgradeMainActivity.setListener(new DownBeginListener() {
			@Override
			public void downBegin() {
				calls.add("begin");
			}

			@Override
			public void downCancel() {
				calls.add("cancel");
			}
		});
		// The offer text travels in the upgrade_message extra.
		Intent offer = new Intent().putExtra("upgrade_message", "new version 2");
		UpgradeMainActivity main = Robolectric.buildActivity(UpgradeMainActivity.class, offer).setup().get();
		assertEquals("new version 2", ((TextView) main.findViewById(R.id.upgrade_message_text)).getText().toString());

		main.findViewById(R.id.upgrade_upgradenow_button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UpgradeDownloadActivity.class.getName(), started.getComponent().getClassName());
		// The offer screen closes itself once it has started the download screen.
		assertTrue(main.isFinishing());

		// The download screen is built from the intent the offer screen started, and updates reach
		// it later through newIntent.
		ActivityController<UpgradeDownloadActivity> controller = Robolectric.buildActivity(UpgradeDownloadActivity.class, started).setup();
		controller.newIntent(new Intent().putExtra("progress_update", 42).putExtra("speed_update", "12KB/s"));
		UpgradeDownloadActivity down = controller.get();
		assertEquals(42, ((ProgressBar) down.findViewById(R.id.upgrade_download_progressbar)).getProgress());
		// The percent text is the progress number with a % sign, so 42 gives "42%"; the speed
		// string is shown as given.
		assertEquals("42%", ((TextView) down.findViewById(R.id.upgrade_download_progress_number_text)).getText().toString());
		assertEquals("12KB/s", ((TextView) down.findViewById(R.id.upgrade_download_speed_number_text)).getText().toString());

		down.findViewById(R.id.upgrade_download_cancle_button).performClick();
		// begin came before cancel: starting the download called downBegin and the cancel button
		// called downCancel.
		assertEquals("[begin, cancel]", calls.toString());
		assertTrue(down.isFinishing());
	}
}
