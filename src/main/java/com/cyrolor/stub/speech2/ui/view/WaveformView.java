/*
 * Draws a sine wave that scrolls sideways across the view, or a flat centre line in line mode. A
 * timer callback set up in the constructor moves the phase back 15 degrees per tick. It also
 * swings a per-pixel amplitude step between plus and minus mMaxAmp, then asks for a redraw. onDraw
 * reads those shared fields to paint one short segment per pixel. setMicVolume widens the swing
 * for louder input, while visibility changes and detaching start or stop the timer.
 */
package com.cyrolor.stub.speech2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyrolor.AndroidTimer;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.utils.Logcat;

/**
 * 音频波形View
 */
public class WaveformView extends View {
    private static final String SPEECH_NAMESPACE =
            "http://schemas.android.com/apk/res/com.cyrolor.stub.speech2";
    
    /**
     * Period handed to AndroidTimer.start each time the animation is started.
     */
    private static final int ANIMATION_TIME = 20;
    private Paint mPaint = null;
    
    private static final int WAVE_MODE = 0;
    private static final int LINE_MODE = 1;

    private AndroidTimer mAnimationTimer = null;
    
    // 角度[0-360]
    private float mPhase = 45;
    
    // 控制正弦波个数,3个就是3周期正弦波
    private float mFrequency = 3;
    
    // 波形图的振幅
    private float mAmplifier = 0f;
    
    // 正弦波振辐在动画效果中，振辐动态增量
    private float mOffset = 0.1f;
    
    /**
     * Limit for the timer's swinging offset; it is 0.03 until setMicVolume sets it to a value from
     * 0.1 to 0.5.
     */
    private float mMaxAmp = 0.03f;
    private int mStartMode = WAVE_MODE;
    
    /**
     * 该构造函数参数是由系统内部调用的，必须提供
     * @param context　  上下文
     * @param attrs　　自定义属性集合
     * @param defStyle　自定义属性样式
     */
    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //初始化控件风格
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveformView,
                defStyle, 0);
        
        // Only the first startMode attribute found is read; with none, mStartMode keeps WAVE_MODE.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // 第一个自定义属性为启动模式
            if (attr == R.styleable.WaveformView_startMode) {
                mStartMode = a.getInteger(attr, WAVE_MODE);
                break;
            }
        }
        a.recycle();
        
        Logcat.d("mStartMode:" + mStartMode);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.voice_button_text_color));
        
        // Each tick moves offset by 0.01 in the current direction and reverses once it passes plus
        // or minus mMaxAmp, so it can overshoot the limit by up to one step before turning back.
        mAnimationTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
            
            boolean isUp = false;
            float offset = 0.01f;
            public void timeout() {
                if (isUp) {
                    offset -= 0.01f;
                } else {
                    offset += 0.01f;
                }
                
                if (offset > mMaxAmp) {
                    isUp = true;
                } else if(offset < -mMaxAmp) {
                    isUp = false;
                }
                
                // Subtracting 15 each tick scrolls the wave; the wrap keeps mPhase in [0, 360), so
                // 5 becomes -10 and then 350.
                mPhase += -15f;//该数值越大，波形移动越快。
                if (mPhase < 0) {
                    mPhase += 360f;
                }
                
                // Publishing the step to mOffset and calling postInvalidate, which may be called
                // from any thread, makes the next onDraw use the new values.
                mOffset = offset;
                postInvalidate();
            }
        });
        
        // A view inflated in line mode leaves the timer off until startDrawWave or
        // setVisibility(VISIBLE) starts it.
        if (mStartMode == WAVE_MODE) {
            mAnimationTimer.start(ANIMATION_TIME);
        }
    }

    /**
     * 如果没有提供自定义属性会默认调用这个构造函数
     * @param context　上下文
     */
    public WaveformView(Context context) {
        this(context, null);
    }

    /**
     * 该构造函数参数是由系统内部调用的，必须提供
     * @param context　上下文
     * @param attrs　自定义属性集合
     */
    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    
    /**
     * Switches to the flat line and redraws; the timer is not stopped, so mPhase keeps advancing
     * while only the line is drawn.
     */
    public void startDrawLine(){
        mStartMode = LINE_MODE;
        postInvalidate();
    }
    public void startDrawWave(){
        mStartMode = WAVE_MODE;
        mAnimationTimer.start(ANIMATION_TIME);
    }

    /**
     * 设置正弦波个数。
     * @param fFrequency 波形个数 。
     */
    public void setFrequency(float fFrequency) {
        mFrequency = fFrequency;
    }

    /**
     * 根据音频输入的实时输入声音值来设置波形振辐增量
     * @param fVolume 音量值,超过100按100计算
     */
    public void setMicVolume(double fVolume) {
        mStartMode = WAVE_MODE;
        // Volume is capped at 100, scaled to at most 0.5, then floored at 0.1: volume 60 gives
        // 0.3, and volume 10 gives 0.05, raised to 0.1.
        double d = fVolume > 100 ? 100 : fVolume;
        mMaxAmp = (float) (0.5 * d / 100); // 0.5为最大振辐增量
        
        if(mMaxAmp < 0.1){
            mMaxAmp = 0.1f;
        }
    }

    /**
     * 根据动画不停绘制动画效果,直线模式下只画一条中心线
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
        int mCenterHeight = getHeight();
        int mWidth = getWidth();
        
        mPaint.setStrokeWidth(2.0f);

        float mPhaseTmp = mPhase;
        float mFrequencyTmp = mFrequency;
        float mAmplifierTmp = mAmplifier;
        // Integer halving of the height, so a 101-pixel-high view centres at 50.
        float mCenterHeightTmp = mCenterHeight / 2;
        float value = 0;
        int endX = mWidth;
        
        if (LINE_MODE == mStartMode) {
            canvas.drawLine(0f, mCenterHeight / 2, mWidth, mCenterHeight / 2,
                    mPaint);
        } else {
            // 将周期定为view总宽度
            for (int i = 0; i < endX; i++) {
    
                // Amplitude starts at mAmplifier (0), grows by mOffset per pixel up to the middle,
                // then shrinks, tapering the wave at both ends; width 400 with mOffset 0.1 peaks
                // at 20 pixels. A negative mOffset mirrors the wave.
                if (i < endX / 2) {
                    mAmplifierTmp += mOffset;
                } else {
                    mAmplifierTmp -= mOffset;
                }
    
                // y = Asin(wx+b)+h 正弦函数图像
                // x每前进一个像素 代表正弦函数 w改变的幅度
                // 传递参数 phase作为偏移量 画出的线 则有水平移动的动画效果
                double x = 2 * Math.PI * mFrequencyTmp * i / mWidth;
                float y = mAmplifierTmp * (float) Math.sin(x + 2 * mPhaseTmp
                        * (float) Math.PI / 360);
                // 作图时 由于y为正 波峰在中心线上方 需要转换成屏幕坐标, 正弦波中心线移至屏幕的1/2
                y = mCenterHeightTmp - y;
                value = y;
    
                // Samples the sine again at the next pixel with the same amplitude, so each
                // drawLine joins two neighbouring points.
                x = 2 * Math.PI * mFrequencyTmp * (i + 1) / mWidth;
                y = mAmplifierTmp * (float) Math.sin(x + 2 * mPhaseTmp
                        * (float) Math.PI / 360);
                y = mCenterHeightTmp - y;
    
                canvas.drawLine(i, value, i + 1, y, mPaint);
    
            }
        }
        super.onDraw(canvas);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Stopping the timer on detach ends its redraw requests for a view that is no longer
        // attached.
        if (mAnimationTimer != null) {
            mAnimationTimer.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 可见时启动动画，否则停止动画。
     * @param visibility 可见状态
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        // Any state other than VISIBLE, whether INVISIBLE or GONE, stops the animation timer.
        if(visibility == View.VISIBLE){
            mAnimationTimer.start(ANIMATION_TIME);
        }else{
            mAnimationTimer.stop();
        }
    }
}
