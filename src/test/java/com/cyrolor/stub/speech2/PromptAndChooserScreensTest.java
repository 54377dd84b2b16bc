/*
 * Covers two screens that other parts of the app open in a new task. ACT_Prompt shows its "text"
 * extra, updates the same TextView when a new intent arrives, and exposes a static instance that
 * is null after destruction. DialogActivity shows the names from parallel name and package arrays
 * in an AlertDialog list. It reports the tapped index to the callback stored in AppManager, and
 * closes both the dialog and itself on the close broadcast.
 */
package com.cyrolor.stub.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyrolor.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromptAndChooserScreensTest {

	@Test
	public void promptShowsItsTextAndANewLaunchReplacesIt() {
		// EasyTouchView.onShowPromptText opens it with the panel's text, in a new task
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ACT_Prompt.class)
				.putExtra("text", "你好").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<ACT_Prompt> controller = Robolectric.buildActivity(ACT_Prompt.class, show).setup();
		// The view reference is kept, so the check after newIntent proves the same view was
		// updated in place.
		TextView text = (TextView) controller.get().findViewById(R.id.pop_window_textview);
		assertEquals("你好", text.getText().toString());

		controller.newIntent(new Intent().putExtra("text", "打开收音机"));
		assertEquals("打开收音机", text.getText().toString());

		// EasyTouchView closes it through the static instance when the panel hides
		ACT_Prompt.getInstance().finish();
		// The full lifecycle teardown has to run before the static instance is expected to be
		// cleared.
		controller.pause().stop().destroy();
		assertNull(ACT_Prompt.getInstance());
	}

	@Test
	public void chooserListsTheAppsReportsTheTappedIndexAndClosesOnBroadcast() {
		// as ProcessAction does when several apps match the spoken name
		final List<Integer> chosen = new ArrayList<Integer>();
		// The callback has to be stored before the activity is built, since the list taps are
		// reported to it.
		AppManager.getAppManager().setData(new DialogActivity.DialogCallback() {
			@Override
			public void onClick(int position) {
				chosen.add(position);
			}
		});
		Intent choose = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("select_appname_list", new String[]{"音乐", "酷狗音乐"})
				.putExtra("select_packet_list", new String[]{"com.example.music", "com.example.kugou"});
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, choose).setup().get();
		// The list is read from the most recently shown dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(2, items.getCount());
		// Item 1 shows the second name. The package array is passed alongside it but is not shown
		// in the list.
		assertEquals("酷狗音乐", items.getItem(1).toString());

		shadowOf(dialog).clickOnItem(1);
		// Tapping item 1 reports index 1, once.
		assertEquals("[1]", chosen.toString());

		// ProcessAction and EasyTouchView send this when the panel closes
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DialogActivity.STRING_CLOSE_DIALOG_BROADCAST));
		// The receiver runs on the main looper, so that looper has to be idled before the dialog
		// state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}
