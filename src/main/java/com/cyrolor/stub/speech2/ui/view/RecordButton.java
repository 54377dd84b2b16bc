/*
 * Push-to-talk button. Pressing switches to the pressed background, tells the listener speech
 * started and starts RecordUtils recording; releasing or cancelling restores the background, tells
 * the listener it stopped and stops recording.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.quavador.util.RecordUtils;

public class RecordButton extends Button {
	
	public interface RecordButtonInterface {
		public void onStartSpeack();
		public void onStopSpeack();
		public void onMicVolume(float fVolume);
	}
	private RecordButtonInterface mRecordInterface=null;
	
	public RecordButton(Context context) {
		super(context, null);
	}
	
	public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setRecordInterface(RecordButtonInterface callback) {
		mRecordInterface = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundResource(R.drawable.yuyin_leaning_d);
			// The listener hears onStartSpeack before recording starts, and onStopSpeack before
			// recording stops.
			if(mRecordInterface != null) {
				mRecordInterface.onStartSpeack();
			}
			
			RecordUtils.getInstance().startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundResource(R.drawable.yuyin_leaning);
			if(mRecordInterface != null) {
				mRecordInterface.onStopSpeack();
			}
			
			RecordUtils.getInstance().stopRecording();
			break;
		}
		// Every event is consumed and super is not called, so the button's normal click and
		// pressed-state handling never runs.
		return true;
	}
}
