/*
 * Text with animated trailing dots. setText(text, true) starts a one-second timer that redraws the
 * text followed by one to three dots, and setText(text, false) stops it and shows the bare text.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrolor.AndroidTimer;

public class VoiceTextView extends TextView {
	private static final int MAX_POINT_COUNT = 3;
	private AndroidTimer mTimer=null;
	private CharSequence mText="";
	private int mPointCount=1;
	
	public VoiceTextView(Context context) {
		this(context, null);
	}

	public VoiceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}
	
	public VoiceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				// Dots cycle 2, 3, 1, 2 ... from the reset value of 1, so the first tick already
				// shows two.
				mPointCount++;
				if(mPointCount>MAX_POINT_COUNT) {
					mPointCount=1;
				}
				
				// Styled text is taken as plain text, so any CharSequence works here.
				String strPoint=mText.toString();
				for(int i=0; i<mPointCount; i++) {
					strPoint=strPoint+".";
				}
				// The single-argument setText leaves mText untouched, so dots never pile up.
				setText(strPoint);
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mTimer != null) {
			mTimer.stop();
		}
		super.onDetachedFromWindow();
	}
	
	public void setText(CharSequence text, boolean isStartTimer) {
		if(isStartTimer) {
			mPointCount=1;
			mTimer.start(1000);
		} else {
			mTimer.stop();
		}
		mText = text;
		setText(text);
	}
}
