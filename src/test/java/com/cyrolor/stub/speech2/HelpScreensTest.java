/*
 * Drives the voice help screens. ACT_HelpMain lists one row per entry of voice_help_name_list, and
 * tapping row 3 starts ACT_VoiceHelpItemInfo. The intent that was started is fed straight into
 * that screen, which shows row 3's app name as its title and the entries of openapp_list_info as
 * examples. Each screen's quit button finishes it.
 */
package com.cyrolor.stub.speech2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	/** What a list row shows in the view with this id. */
	private static String rowText(ListView list, int position, int id) {
		// getChildAt counts only the visible rows, so the first visible position is subtracted:
		// position 3 with row 0 on top gives child 3.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	@Test
	public void helpRowOpensItsDetailWithTitleAndExamples() {
		// EasyTouchView opens the help list from the voice panel in a new task
		Intent open = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ACT_HelpMain main = Robolectric.buildActivity(ACT_HelpMain.class, open).setup().get();
		// Runs pending main-looper work so the list rows exist before they are read.
		ShadowLooper.idleMainLooper();
		Resources res = main.getResources();
		ListView topics = (ListView) main.findViewById(R.id.listview_id);
		assertEquals(res.getStringArray(R.array.voice_help_name_list).length, topics.getAdapter().getCount());
		// In each row the title comes from the name list and the content from the app-name list,
		// both at the same index.
		assertEquals(res.getStringArray(R.array.voice_help_name_list)[3], rowText(topics, 3, R.id.item_voice_help_title));
		assertEquals(res.getStringArray(R.array.voice_help_app_name_list)[3], rowText(topics, 3, R.id.item_voice_help_content));

		topics.getChildAt(3 - topics.getFirstVisiblePosition()).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ACT_VoiceHelpItemInfo.class.getName(), started.getComponent().getClassName());

		ACT_VoiceHelpItemInfo info = Robolectric.buildActivity(ACT_VoiceHelpItemInfo.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		// The detail title equals the content text of the tapped row, which shows that the index
		// was passed through.
		assertEquals(res.getStringArray(R.array.voice_help_app_name_list)[3], ((TextView) info.findViewById(R.id.info_title)).getText().toString());
		ListView examples = (ListView) info.findViewById(R.id.listview_info_id);
		String[] openApp = res.getStringArray(R.array.openapp_list_info);
		// Row 3's examples are the openapp_list_info array, one row per entry.
		assertEquals(openApp.length, examples.getAdapter().getCount());
		assertEquals(openApp[0], rowText(examples, 0, R.id.item_voice_help_info_title));

		info.findViewById(R.id.quit_button).performClick();
		// isFinishing shows that quit called finish. Each screen's quit is checked separately, the
		// detail screen first.
		assertTrue(info.isFinishing());
		main.findViewById(R.id.quit_button).performClick();
		assertTrue(main.isFinishing());
	}
}
