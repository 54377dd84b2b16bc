/*
 * Shows the selected head image as the background, lights an overlay image while pressed, and
 * paints the head_bg frame over everything, scaled to the view size. The head comes from
 * HeadSelectionUtils at construction and again on restoreImage.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyrolor.stub.speech2.R;
import com.telnedex.quavador.quavador.util.HeadSelectionUtils;

public class VoiceHeadImageView extends ImageView {
	private Paint mPaint=null;
	private Bitmap mHeadBgBitmap=null;
	
	public VoiceHeadImageView(Context context) {
		this(context, null);
	}

	public VoiceHeadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoiceHeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHead(HeadSelectionUtils.getInstance().getCurHead());
		setLight(false);
		
		mPaint = new Paint();
		mHeadBgBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.head_bg)).getBitmap();
	}

	public void setImageResource(String resId) {
	}
	
	public void setHead(int id) {
		this.setBackgroundResource(id);
	}
	public void restoreImage() {
		setHead(HeadSelectionUtils.getInstance().getCurHead());
	}
	
	public void setLight(boolean isLight) {
		// The overlay goes through ImageView's int overload, and transparent hides it.
		if(isLight) {
			setImageResource(R.drawable.siri_d);
		} else {
			setImageResource(android.R.color.transparent);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setLight(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setLight(false);
			break;
		}

		// The light state changes first, then ImageView handles the touch as usual.
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mHeadBgBitmap != null) {
			// Rescaling happens only when the width differs, and the scaled bitmap replaces the
			// cached one, so later draws reuse it.
			if(mHeadBgBitmap.getWidth()!=getWidth()) {
				mHeadBgBitmap = getBitmap(mHeadBgBitmap);
			}
			
			canvas.drawBitmap(mHeadBgBitmap , 0 , 0 , mPaint);
		}
	}
	
	/**
	 * Scales the whole bitmap by view size over bitmap size, with filtering: 100x100 into a
	 * 200x150 view uses factors 2 and 1.5.
	 */
	private Bitmap getBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();

        // scale x and y
        matrix.postScale((float)getWidth() / (float) bitmap.getWidth(), (float)getHeight() / (float) bitmap.getHeight());

        // create a bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
