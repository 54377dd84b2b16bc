/*
 * Shows a prompt text taken from the "text" extra of the launching intent and updates it from each
 * new intent delivered to the running instance. While alive, it exposes itself through a static
 * reference so other code can call setText directly.
 */
package com.cyrolor.stub.speech2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrolor.activity.BaseActivity;

/**
 * 用于语音助手识别中提示内容
 */
public class ACT_Prompt extends BaseActivity {

	/**
	 * Set in onViewCreated and cleared in onDestroy, so getInstance() returns null when no prompt
	 * is showing.
	 */
	private static ACT_Prompt pThis = null;

	private TextView mPopWindowsTextView = null;

	public static ACT_Prompt getInstance() {
		return pThis;
	}

	@Override
	protected int getLayoutId() {		
		return R.layout.activity_popwindow;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		pThis = this;
		mPopWindowsTextView = (TextView) findViewById(R.id.pop_window_textview);
		
		onUpdateText(getIntent());
	}

	@Override
	protected void onDestroy() {
		pThis = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		onUpdateText(intent);
		
		super.onNewIntent(intent);
	}

	private void onUpdateText(Intent intent) {
		// An intent without "text" leaves the current text unchanged.
		if (intent.hasExtra("text")) {
			setText(intent.getStringExtra("text"));
		}
	}

	/**
	 * Call only on the main thread and only after onViewCreated, because the TextView is looked up
	 * there.
	 */
	public void setText(String text) {
		mPopWindowsTextView.setText(text);
	}
}
