/*
 * Draws the outcome of a learning attempt: a circle that sweeps closed, then either a tick bitmap
 * revealed left to right or a cross drawn stroke by stroke. startDrawRight or startDrawError first
 * stores the final shape in mLastDrawType, then startDrawArc runs the circle phase. A timer calls
 * drawArc every 41 ms to advance whichever phase mCurDrawType names and postInvalidate, so onDraw
 * paints it. When the shape completes, the step timer stops and a second timer waits 1000 ms
 * before calling onDrawFinish, with true for the tick and false for the cross.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrolor.AndroidTimer;
import com.cyrolor.stub.speech2.R;

public class LearnResultView extends View {
	public interface LearnResultInterface {
		public void onDrawFinish(boolean isSuccess);
	}
	
	/**
	 * The tick is revealed in sixths of its bitmap width, and each cross stroke grows by a quarter
	 * of its span per step.
	 */
	private static final int DRAW_LINE_COUNT = 6;
	private static final int DRAW_ERROR_COUNT = 4;
	private static final int DRAW_RIGHT = 1;
	private static final int DELAY_TIMER = 1000;
	private static final int DRAW_ROUND = 0;
	private static final int DRAW_ERROR = 2;
	
	/**
	 * Per cross stroke, start points stay fixed while end points move toward mFirstPos (stroke 0)
	 * or mSecondPos (stroke 1).
	 */
	private Point[] mEndPos;
	private Point[] mStartPos;
	private Paint paint = null;
	private int mAngle=0;
	
	private AndroidTimer mDrawArcTimer=null;
	private int mCurDrawType=DRAW_ROUND;
	private int mLastDrawType=DRAW_ROUND;
	/**
	 * In the cross phase, true while the first stroke is still growing.
	 */
	private boolean mIsFirst=true;
	private int mXAdd=0;
	private int mYAdd=0;
	private Point mFirstPos=null;
	private Point mSecondPos=null;
	
	private Bitmap mBitmap=null;
	private int mDrawRightWidth=0;
	private AndroidTimer mDelayHideTimer=null;
	
	private LearnResultInterface mLearnResultInterface=null;
	public LearnResultView(Context context) {
		this(context, null);
	}

	public LearnResultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LearnResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.voice_learning_success_color));
		paint.setStrokeWidth(5);
		
		mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.right);
		
		// 动画定时器
		mDrawArcTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				drawArc();
			}
		});
		
		mDelayHideTimer=new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				// Stops itself before reporting; the flag passed on is true only when the tick
				// phase was shown.
				mDelayHideTimer.stop();
				if(mLearnResultInterface != null) {
					mLearnResultInterface.onDrawFinish(mCurDrawType==DRAW_RIGHT);
				}
			}
		});
	}
	
	public void setLearnResultInterface(LearnResultInterface callback) {
		mLearnResultInterface = callback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF oval = new RectF(5, 5, this.getWidth()-10, this.getHeight()-10);
		// The arc uses width 5, reset on every draw because the cross branch raises it to 8.
		paint.setStrokeWidth(5);
		if(DRAW_ROUND==mCurDrawType) {
			// The circle grows clockwise from the top by the current angle.
			canvas.drawArc(oval, -90, mAngle, false, paint);
		} else if(DRAW_ERROR==mCurDrawType) {
			// Null until the first startDrawError.
			if(mStartPos!=null) {
				for(int i=0; i<mStartPos.length; i++) {
					paint.setStrokeWidth(8);
					canvas.drawLine( mStartPos[i].x,  mStartPos[i].y, mEndPos[i].x, mEndPos[i].y, paint );  
				}
			}
		} else if(DRAW_RIGHT == mCurDrawType) {
			// The clip widens with mDrawRightWidth from x=20, the bitmap's left edge, so the tick
			// appears left to right.
			canvas.save(); 
			
			//设置要显示的区域 
			canvas.clipRect(new Rect(0, 0, 20+mDrawRightWidth, getHeight())); 
			//此时画出的图标只能显示一部分，剩余部分看不到 
			canvas.drawBitmap(mBitmap, 20, 20,paint); 
			
			//恢复到原来的状态 
			canvas.restore(); 
		}
		super.onDraw(canvas);
	}
	
	private void drawArc() {
		if(mCurDrawType == DRAW_ROUND) {
			// At 20 degrees per 41 ms step the circle closes in 18 steps, about 0.74 s; the saved
			// result shape takes over on the next step.
			mAngle += 20;
			postInvalidate();
			if(mAngle>=360){
				mIsFirst=true;
				mCurDrawType=mLastDrawType;
			}
		} else if(DRAW_RIGHT==mCurDrawType) {
			// With a 60-pixel bitmap the width grows 10, 20 ... 70, and only once it exceeds 60
			// does the animation end.
			if(mDrawRightWidth>mBitmap.getWidth()) {
				mDrawArcTimer.stop();
				mDelayHideTimer.start(DELAY_TIMER);
			} else {
				mDrawRightWidth+=mBitmap.getWidth()/DRAW_LINE_COUNT;
				postInvalidate();
			}
		} else if(DRAW_ERROR == mCurDrawType) {
			if(mIsFirst) {
				// The first stroke grows toward mFirstPos, down and to the right, and is clamped
				// so it never overshoots; then the second stroke's step is set up.
				if(mEndPos[0].x < mFirstPos.x) {
					mEndPos[0].x += mXAdd;
					mEndPos[0].y += mYAdd;
					if(mEndPos[0].x>mFirstPos.x) {
						mEndPos[0].x = mFirstPos.x;
					}
					if(mEndPos[0].y>mFirstPos.y) {
						mEndPos[0].y = mFirstPos.y;
					}
					postInvalidate();
				} else {
					mIsFirst=false;
					// The second stroke runs right to left, so mXAdd is negative here and x is
					// clamped from below.
					mXAdd=(mSecondPos.x-mStartPos[1].x)/DRAW_ERROR_COUNT;
					mYAdd=(mSecondPos.y-mStartPos[1].y)/DRAW_ERROR_COUNT;
				}
			} else {
				// Ends once the second stroke reaches its target height, after which the delay
				// timer reports failure.
				if(mEndPos[1].y<mSecondPos.y) {
					mEndPos[1].x += mXAdd;
					mEndPos[1].y += mYAdd;
					if(mEndPos[1].x<mSecondPos.x) {
						mEndPos[1].x = mSecondPos.x;
					}
					if(mEndPos[1].y>mSecondPos.y) {
						mEndPos[1].y = mSecondPos.y;
					}
					postInvalidate();
				} else {
					mDrawArcTimer.stop();
					mDelayHideTimer.start(DELAY_TIMER);
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mDrawArcTimer != null) {
			mDrawArcTimer.stop();
		}
		super.onDetachedFromWindow();
	}
	
	public void startDrawRight() {
		// Order matters: the reset stores DRAW_RIGHT as the shape to show after the circle, then
		// startDrawArc switches to the circle phase.
		resetDrawRightPos();
		startDrawArc();
	}
	
	public void startDrawError() {
		// The cross points come from the current view size, so the view must be laid out first.
		resetDrawErrorPos();
		startDrawArc();
	}
	
	public void reset() {
		mCurDrawType=DRAW_ROUND;
		// An angle of 360 with the timer stopped leaves the view idle on a full circle.
		mAngle=360;
		mDrawArcTimer.stop();
		postInvalidate();
	}
	
	/**
	 * Restarts the circle from 0 at 41 ms per step; when it closes, drawArc moves on to
	 * mLastDrawType.
	 */
	public void startDrawArc() {
		mCurDrawType=DRAW_ROUND;
		mAngle=0;
		mDrawArcTimer.start(41);
	}
	
	private void resetDrawRightPos() {
		mLastDrawType=DRAW_RIGHT;
		mCurDrawType=DRAW_RIGHT;
		mIsFirst=true;
		mDrawRightWidth=0;
	}
	
	private void resetDrawErrorPos() {
		mLastDrawType=DRAW_ERROR;
		mCurDrawType=DRAW_ERROR;
		newPoint();
		// Example at 120x120: stroke 0 runs from (36,40) to (76,80) in steps of (10,10), and
		// stroke 1 from (76,40) to (36,80) in steps of (-10,10), so each stroke takes four steps.
		mEndPos[0].x = mStartPos[0].x = getWidth()/3-4;
		mEndPos[0].y = mStartPos[0].y = getHeight()/3;
		mEndPos[1].x = mStartPos[1].x = getWidth()*2/3-4;
		mEndPos[1].y = mStartPos[1].y = getHeight()/3;
		mFirstPos = new Point(getWidth()*2/3-4, getHeight()*2/3);
		mSecondPos = new Point(getWidth()/3-4, getHeight()*2/3);
		mXAdd=(mFirstPos.x-mStartPos[0].x)/DRAW_ERROR_COUNT;
		mYAdd=(mFirstPos.y-mStartPos[0].y)/DRAW_ERROR_COUNT;
		
		mIsFirst=true;
	}

	private void newPoint() {
		// New Point objects per run, so a new cross never starts from the previous one's moved end
		// points.
		mStartPos = new Point[2];
		mEndPos = new Point[2];
		for(int i=0; i<mStartPos.length; i++) {
			mStartPos[i] = new Point();
			mEndPos[i] = new Point();
		}
	}
}
