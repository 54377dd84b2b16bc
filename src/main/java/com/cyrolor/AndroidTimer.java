/*
 * Runs a TimerCallback after a delay, either once through a Handler runnable or repeatedly through
 * a java.util.Timer. Passing isExecuteOnce true creates mTimerHandler and picks the one-shot path;
 * otherwise init sets up the repeating path, where mHandler, if created, moves callbacks onto the
 * constructing thread. start calls stop first, so at most one schedule is pending at a time.
 */
package com.cyrolor;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AndroidTimer {
	private TimerCallback mTimerCallback = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private static final int TIMER_MESSAGE_HANDLE = 0;
	private Handler mHandler = null;
	private boolean mIsNeedHandler = true;
	
	private Runnable mTimerRunnable = null;
	private Handler mTimerHandler = null;
	private boolean mIsActive = false;
	
	public static interface TimerCallback {
	    public void timeout();
	}
	
	public AndroidTimer(TimerCallback timerCallback){
		this(timerCallback, true);
	}

	public AndroidTimer(TimerCallback timerCallback, boolean isUiThread) {
		init(timerCallback, isUiThread);
	}
	
	public AndroidTimer(TimerCallback timerCallback, boolean isUiThread, boolean isExecuteOnce) {
		//only once
		if (isExecuteOnce) {
			mTimerCallback = timerCallback;
			mTimerRunnable = new Runnable() {

				@Override
				public void run() {
					// mIsActive is cleared before timeout() runs, so the callback sees isActive()
					// as false and may call start again to re-arm the timer.
					mTimerHandler.removeCallbacks(mTimerRunnable);
					mIsActive = false;
					if (mTimerCallback != null) {
						mTimerCallback.timeout();
					}
				}
			};
			// A no-argument Handler binds to the Looper of the constructing thread, so one-shot
			// callbacks run there; isUiThread is not consulted on this path.
			mTimerHandler = new Handler();
		} else {
			init(timerCallback, isUiThread);
		}
	}
	
	private void init(TimerCallback timerCallback, boolean isUiThread) {
		mTimerCallback = timerCallback;
		mIsNeedHandler = isUiThread;
		if (mIsNeedHandler) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case TIMER_MESSAGE_HANDLE:
						if (mTimerCallback != null) {
							mTimerCallback.timeout();
						}
						break;
					default:
						break;
					}
				};
			};
		}
	}
	
	private void initTimerTask() {
		mTimerTask = new TimerTask() {
			public void run() {
				if (mIsNeedHandler) {
					postHandler();
				} else {
					if (mTimerCallback != null) {
						mTimerCallback.timeout();
					}
				}
			}
		};
	}
	
	private void postHandler() {
		Message msg = mHandler.obtainMessage();
		msg.what = TIMER_MESSAGE_HANDLE;
		mHandler.sendMessage(msg);
	}
	
	public void start(int nMesc) {
		stop();
	    // A zero or negative delay fires once right away, through mHandler when it exists,
	    // otherwise directly on the caller's thread, and leaves nothing scheduled.
	    if (nMesc <= 0) {
	    	if (mHandler != null) {
	    		postHandler();
	    	} else if (mTimerCallback != null) {
	    		mTimerCallback.timeout();
	    	}
	    } else {
	    	if (mTimerHandler != null) {
	    		mIsActive = true;
	    		mTimerHandler.removeCallbacks(mTimerRunnable);
	    		mTimerHandler.postDelayed(mTimerRunnable, nMesc);
	    	} else {
	    		initTimerTask();
	    		mTimer = new Timer();
		        // Delay and period are both nMesc, so start(500) fires at 500, 1000, 1500 ms and
		        // so on until stop is called.
		        mTimer.schedule(mTimerTask, nMesc, nMesc);
	    	}
	    }
	}
	
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// only once
		if (mTimerHandler != null) {
			mIsActive = false;
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
	}
	
	public boolean isActive() {
		// mTimer is non-null only while a repeating schedule exists, and mIsActive covers a
		// pending one-shot run.
		if (mTimer != null || mIsActive) {
			return true;
		}
		return false;
	}
}
