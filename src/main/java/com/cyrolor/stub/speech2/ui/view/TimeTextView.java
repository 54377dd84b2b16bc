/*
 * Countdown label: start(n) shows n and then, once a second, the next lower number. When the count
 * reaches zero the timer stops and onTimeOut fires instead of showing 0.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrolor.AndroidTimer;

public class TimeTextView extends TextView {
	private int mCurTimeCount=0;
	private AndroidTimer mTimer=null;
	
	public interface TimeTextViewInterface {
		public void onTimeOut();
	}
	private TimeTextViewInterface mTimeTextViewInterface=null;
	
	public TimeTextView(Context context) {
		this(context, null);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTimeTextViewInterface(TimeTextViewInterface callback) {
		mTimeTextViewInterface = callback;
	}
	
	public void start(int nTimeCount) {
		mCurTimeCount=nTimeCount;
		// The timer is built once and reused, so calling start again just resets the count and
		// restarts it.
		if(mTimer==null) {
			mTimer=new AndroidTimer(new AndroidTimer.TimerCallback() {
				@Override
				public void timeout() {
					mCurTimeCount-=1;
					// Example: start(3) shows 3, 2, 1, then times out on the third tick with 1
					// still displayed.
					if(mCurTimeCount <= 0) {
						mTimer.stop();
						
						if(mTimeTextViewInterface != null) {
							mTimeTextViewInterface.onTimeOut();
						}
					} else {
						setText(""+mCurTimeCount);
					}
				}
			});
		}
		mTimer.start(1000);
		setText(""+mCurTimeCount);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mTimer != null) {
			mTimer.stop();
		}
		super.onDetachedFromWindow();
	}
}
