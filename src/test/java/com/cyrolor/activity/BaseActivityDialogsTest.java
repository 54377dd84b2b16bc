/*
 * Checks the loading and message dialogs that ACT_HelpMain shows. Each dialog is read back through
 * ShadowDialog.getLatestDialog() to check its text, window placement, touch-outside cancelling and
 * button callbacks. Each test builds its own activity, because the dialogs are opened through the
 * screen's methods.
 */
package com.cyrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrolor.stub.speech2.ACT_HelpMain;
import com.cyrolor.uibase.LoadingDialog;
import com.cyrolor.uibase.PublicDialog;
import com.cyrolor.uibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The loading and message dialogs as a screen (here the help list, in portrait) shows them. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogsTest {

	/**
	 * Casts the found view to TextView, so id must name a TextView in the dialog's layout.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The buttons log "sure" or "cancel" into the list passed in, so one list shared by both
	 * dialogs shows which button each one called back.
	 */
	private static PublicDialog.DialogCallBack record(final List<String> calls) {
		return new PublicDialog.DialogCallBack() {
			@Override
			public void onClickSure() {
				calls.add("sure");
			}

			@Override
			public void onClickCancel() {
				calls.add("cancel");
			}
		};
	}

	@Test
	public void loadingDialogShowsItsTextAtTheTopAndHides() {
		ACT_HelpMain screen = Robolectric.buildActivity(ACT_HelpMain.class).setup().get();
		// The boolean makes this dialog close on a touch outside it, as checked below.
		screen.showLoadingDialog(R.string.loading, true);
		LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(screen.getString(R.string.loading), text(loading, R.id.loading_prompt_textview));
		assertTrue(shadowOf(loading).isCancelableOnTouchOutside());
		// The window is anchored to the top and pushed 200 down from it.
		assertEquals(Gravity.TOP, loading.getWindow().getAttributes().gravity);
		assertEquals(200, loading.getWindow().getAttributes().y);

		// a new one replaces it; isHideBg hides the dialog's background
		screen.showLoadingDialog("稍候", false, true);
		// Showing a second loading dialog dismisses the first instead of stacking on top of it.
		assertFalse(loading.isShowing());
		LoadingDialog plain = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertEquals("稍候", text(plain, R.id.loading_prompt_textview));
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) plain.findViewById(R.id.loading_dialog).getBackground()).getColor());
		screen.hideLoadingDialog();
		assertFalse(plain.isShowing());
		// showDialog(false) on the earlier dialog turns touch-outside cancelling off, so the flag
		// follows each showDialog call, not only the first.
		loading.showDialog(false);
		assertFalse(shadowOf(loading).isCancelableOnTouchOutside());
	}

	@Test
	public void messageDialogCallsBackForTheTappedButtonAndCloses() {
		ACT_HelpMain screen = Robolectric.buildActivity(ACT_HelpMain.class).setup().get();
		List<String> calls = new ArrayList<String>();
		// The count 1 asks for a single button: cancel is hidden and the window sits 100 down.
		screen.showMessageDialog("完成", 1, record(calls));
		PublicDialog one = (PublicDialog) ShadowDialog.getLatestDialog();
		assertEquals("完成", text(one, R.id.dialog_myContentView));
		assertEquals(View.GONE, one.findViewById(R.id.dialog_myBtnCancenl).getVisibility());
		assertEquals(100, one.getWindow().getAttributes().y);
		ShadowLooper.idleMainLooper(); // lays the dialog out: the one button sits in the middle
		View sure = one.findViewById(R.id.dialog_myBtnSure);
		// A centred button has equal space on each side. With a parent 400 wide and a button 100
		// wide, left must be 150, and 2 × 150 + 100 = 400.
		assertEquals(((View) sure.getParent()).getWidth(), 2 * sure.getLeft() + sure.getWidth());
		// The click must both call onClickSure and dismiss the dialog.
		one.findViewById(R.id.dialog_myBtnSure).performClick();
		assertFalse(one.isShowing());

		// With a label array, the second entry labels the cancel button.
		screen.showMessageDialog("退出？", new String[]{"是", "否"}, record(calls));
		PublicDialog two = (PublicDialog) ShadowDialog.getLatestDialog();
		assertEquals("否", ((Button) two.findViewById(R.id.dialog_myBtnCancenl)).getText().toString());
		two.findViewById(R.id.dialog_myBtnCancenl).performClick();
		assertFalse(two.isShowing());
		// Each dialog called back once, and only for its tapped button.
		assertEquals("[sure, cancel]", calls.toString());
	}
}
