/*
 * Runs a voice-assistant overlay made of two system-alert windows: a small draggable icon and a
 * dialogue strip. mCurPageState records which of the two is attached, and each show method
 * detaches the other window first. The constructor installs ManageQuavador callbacks, registers a
 * broadcast receiver, inflates the dialogue layout and starts wake-up recording; the icon window
 * appears only once initTouchViewEvent is called. Icon taps, broadcasts and engine callbacks open
 * the dialogue and start recording. Each hide path stops speech, restarts wake-up and posts a
 * one-second delayed runnable that swaps the windows back. quitTouchView releases the engine, the
 * receiver and whichever window is attached.
 */
package com.telnedex.quavador.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrolor.PlayStateControlManager;
import com.cyrolor.stub.speech2.ACT_HelpMain;
import com.cyrolor.stub.speech2.ACT_Prompt;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.ui.view.TimeTextView;
import com.cyrolor.stub.speech2.ui.view.VoiceHeadImageView;
import com.cyrolor.stub.speech2.ui.view.VoiceTextView;
import com.cyrolor.stub.speech2.ui.view.WaveformView;
import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.ProcessAction;
import com.telnedex.quavador.quavador.util.BroadcastUtils;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.SystemInfoUtils;

/**
 * 描述：小悬浮窗口类
 */
public class EasyTouchView extends View implements View.OnClickListener {

    /**
     * Log tag, used by showInteractiveFromInfo and showInteractiveToInfo.
     */
    final String Tag = this.getClass().getName();
    private Context mContext;
    /**
     * Values of mCurPageState; -1 means neither window is attached, both at start and after
     * quitTouchView.
     */
    private static final int TOUCH_VIEW_STATE = 0;
    private static final int WINDOW_VIEW_STATE = 1;

    private ActionReceiverMain mActionReceiver = null; // 接受广播
    /**
     * Last persisted icon position; saveTouchViewPos compares against it so small end-of-drag
     * shifts are not written to CacheUtils.
     */
    private float preX = 0.0f; // 上一次保存的悬浮窗坐标
    private float preY = 0.0f;

    // 是否移动
    private boolean mIsMove = false;

    /**
     * True from the moment the dialogue opens until the delayed mRunnable runs; the receiver uses
     * it to toggle. A toggle broadcast during the one-second hide delay therefore calls onHideView
     * again instead of reopening.
     */
    private boolean mIsShow = false;

    /**
     * The receiver treats this action and EXTENT_CONTROL_ACTION_BROADCAST the same way, as a
     * show/hide toggle.
     */
    private static final String PAGE_SHOW_ACTION_BROADCAST = "com.speech.action.showpage"; // 显示语音对话框广播
    
    private static final String TEXT_HIDE_ACTION_BROADCAST = "com.speech.action.hideinfo"; // 隐藏对话框
    public static final String HEAD_CHANGE_ACTION = "com.speech.action.head.change"; //语音主题更换
    public static final String EXTENT_CONTROL_ACTION_BROADCAST = "com.cyrolor.stub.speech.voice.control.action"; // 外部控制语音对话框

    // 自定义小悬浮窗变量
    private View mTouchView; // 小悬浮窗口组件
    /**
     * Icon inside mTouchView; assigned in initEasyTouchViewEvent, then lit during touches and
     * refreshed on HEAD_CHANGE_ACTION.
     */
    private VoiceHeadImageView mIconImageView = null; // 语音效果图片
    /**
     * Built once and reused, so x/y changed by dragging survive every detach and reattach of the
     * icon window.
     */
    private WindowManager.LayoutParams mWMParams; // 小悬浮窗体的属性
    private WindowManager mWManager; // 小悬浮窗体管理器

    // 设置窗口
    private View mSettingTable = null;
    private VoiceHeadImageView mBtnHide = null; // 图标
    private ImageView mHelpButton = null;//帮助按钮
    private ImageView mDiscernView = null; // 动画
    private VoiceTextView mDialogueTextView = null;
    /**
     * Makes initTouchViewEvent run its setup once; quitTouchView clears it so the setup can run
     * again.
     */
    private boolean mIsInit = false;
    private int mCurPageState = -1;
    
    private WaveformView mWaveformView = null;
    private RelativeLayout mMicLayout = null;
    private Button mBtnSure = null;//确定按钮
    private Button mBtnCancel = null;//取消按钮
    private TimeTextView mTvTimeCount = null;//倒数计时控件

    /**
     * A no-argument Handler binds to the constructing thread's Looper; it only posts and removes
     * mRunnable.
     */
    Handler handler = new Handler() {};

    /**
     * function:初始化语音、注册广播接收器、加载对话框布局
     */
    public EasyTouchView(Context context) {
        super(context);
        mContext = context;
        // Callbacks are installed before the receiver is registered and before the dialogue views
        // are looked up.
        initManageQuavador();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(TEXT_HIDE_ACTION_BROADCAST);
        filter.addAction(PAGE_SHOW_ACTION_BROADCAST);
        filter.addAction(HEAD_CHANGE_ACTION);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(EXTENT_CONTROL_ACTION_BROADCAST);
        mActionReceiver = new ActionReceiverMain();
        // Stays registered until quitTouchView calls unregisterReceiver.
        mContext.registerReceiver(mActionReceiver, filter);

        // 设置小悬窗口
        mSettingTable = LayoutInflater.from(mContext).inflate(R.layout.voice_assistant_view, null);
        // Voice_assistant_view布局
        mBtnHide = (VoiceHeadImageView) mSettingTable.findViewById(R.id.iv_voice);
        mDiscernView = (ImageView) mSettingTable.findViewById(R.id.iv_discern_anim); // 动画
        mDialogueTextView = (VoiceTextView) mSettingTable.findViewById(R.id.tv_prompt);
        
        mWaveformView = (WaveformView) mSettingTable.findViewById(R.id.voice_identify_view);
        mMicLayout = (RelativeLayout) mSettingTable.findViewById(R.id.voice_mic_layout);
        mBtnSure = (Button) mSettingTable.findViewById(R.id.btn_sure);
        mBtnCancel = (Button) mSettingTable.findViewById(R.id.btn_cancel);
        mTvTimeCount = (TimeTextView) mSettingTable.findViewById(R.id.tv_time_count);
        
        // When the countdown runs out it behaves like tapping Sure: the dialogue hides and the
        // sure command is broadcast.
        mTvTimeCount.setTimeTextViewInterface(new TimeTextView.TimeTextViewInterface() {
            @Override
            public void onTimeOut() {
                EasyTouchView.this.onSure();
            }
        });

        // 监听
        mDialogueTextView.setOnClickListener(this);
        
        // All dialogue controls share onClick, which dispatches by view id.
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnHide.setOnClickListener(this);
        mWaveformView.setOnClickListener(this);
        
        mHelpButton = (ImageView) mSettingTable.findViewById(R.id.iv_help);
        mHelpButton.setOnClickListener(this);

        // Wake-up recording starts here, before the icon window has been added.
        startWakeUpRecord();
    }

    /**
     * function: 取消广播、取消录音
     */
    private void unregisterReceiver() {
        // Releases the engine callback and instance first, then the receiver.
        destoryManageQuavador();
        // 取消广播
        mContext.unregisterReceiver(mActionReceiver);
    }


    /**
     * 描述：销毁ManageAispeech对象
     */
    public void destoryManageQuavador() {
    	ManageQuavador.getInstance().setTouchViewCallback(null);
    	ManageQuavador.removeInstance();
    }
    /**
     * 描述：初始化ManageAispeech对象
     */
    public void initManageQuavador() {
    	// Each callback below maps an engine event onto a method of this view.
    	ManageQuavador.getInstance().initManageQuavador();
    	ManageQuavador.getInstance().setTouchViewCallback(new ManageQuavador.TouchViewCallback() {
            @Override
            public void onShowViewPager() {
                showViewPage();
            }

            @Override
            public void onShowButton(boolean isShowButton, boolean isMonitoring, int nCount) {
                // With buttons shown, nCount seeds the countdown. When isMonitoring is false the
                // cached show state is also set to false, even though the dialogue stays visible.
                setShowButton(isShowButton);
                if (isShowButton) {
                    if (!isMonitoring) {
                        CacheUtils.getInstance().setViewShowState(false);
                    }
                    mTvTimeCount.start(nCount);
                }
            }

            @Override
            public void onHideView() {
                onHideViewPage();
            }
        });
    	ManageQuavador.getInstance().setVoiceControlCallback(new ManageQuavador.VoiceControlCallback() {

            @Override
            public void onShowText(String text) {
                showInteractiveFromInfo(text);
            }

            @Override
            public void onShowEachInfo(String message, int type) {
                showEachMessage(message, type);
            }

            @Override
            public void onFinish() {
                // Hides without the play broadcast but still restarts wake-up.
                EasyTouchView.this.onHideView(false, true);
            }

            @Override
            public void onMicVolume(float fVolume) {
                mWaveformView.setMicVolume(fVolume);
            }
        });
    }
    
    /**
     * Switches between confirm mode (Sure, Cancel and countdown visible, help gone) and normal
     * mode (help visible). GONE rather than INVISIBLE frees the space in the layout.
     */
    private void setShowButton(boolean isShowButton) {
        Logcat.d("isShowButton:" + isShowButton);
        if (isShowButton) {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnSure.setVisibility(View.VISIBLE);
            mTvTimeCount.setVisibility(View.VISIBLE);
            mHelpButton.setVisibility(View.GONE);
        } else {
            mBtnCancel.setVisibility(View.GONE);
            mBtnSure.setVisibility(View.GONE);
            mHelpButton.setVisibility(View.VISIBLE);
            mTvTimeCount.setVisibility(View.GONE);
        }
    }

    /**
     * 描述：初始化点击语音的事件
     */
    public void initTouchViewEvent() {
        // Repeated calls do nothing until quitTouchView resets mIsInit.
        if (!mIsInit) {
            mIsInit = true;
            initEasyTouchViewEvent();
        }
    }

    /**
     * 描述：开启语音
     */
    private void startWakeUpRecord() {
    	ManageQuavador.getInstance().startWakeUpRecord();
    }

    /**
     * 描述：初始化快捷窗口事件
     */
    private void initEasyTouchViewEvent() {
        // 获取小悬浮窗的View
        mTouchView = LayoutInflater.from(mContext).inflate(R.layout.easy_touch_view, null);
        mIconImageView = (VoiceHeadImageView) mTouchView.findViewById(R.id.easy_touch_view_imageview);
        mTouchView.setBackgroundColor(Color.TRANSPARENT); // 设置背景透明
        mTouchView.setOnTouchListener(mTouchListener); // 设置事件

        showVoiceTouchView();
    }

    /**
     * 描述：显示语音监听界面
     */
    private void showVoiceTouchView() {
        // Does nothing while the icon is already attached. mWManager is obtained here, and
        // showVoiceDialogueView later relies on it.
        if (mCurPageState != TOUCH_VIEW_STATE) {
            mCurPageState = TOUCH_VIEW_STATE;
            mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            // The position is read from CacheUtils only when the params are first built; later
            // attaches reuse the in-memory x/y that dragging updated.
            if (mWMParams == null) {
                mWMParams = new WindowManager.LayoutParams();
                mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型
                mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 不能抢占聚焦点
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                // LayoutParams sizes are in pixels.
                mWMParams.width = 116;
                mWMParams.height = 116;
                mWMParams.format = PixelFormat.RGBA_8888;
                mWMParams.x = (int) CacheUtils.getInstance().getTouchViewPosX();
                mWMParams.y = (int) CacheUtils.getInstance().getTouchViewPosY();
            }
            	
            // WindowManager.removeView throws IllegalArgumentException for a view that is not
            // attached, as on the first call, so the exception is swallowed.
            if (mSettingTable != null) {
            	try {
            		mWManager.removeView(mSettingTable);
            	} catch (Exception e) {
            	}
            }
            mWManager.addView(mTouchView, mWMParams); // 添加mTouchView
        }
    }

    /**
     * 描述：显示语音对话框
     */
    private void showVoiceDialogueView() {
        // Does nothing while the strip is already attached; the icon window is detached before the
        // strip is added.
        if (WINDOW_VIEW_STATE != mCurPageState) {
            mCurPageState = WINDOW_VIEW_STATE;
            mWManager.removeView(mTouchView);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            // Full display width; y is the display height minus the strip height, e.g. 720 - 85 =
            // 635.
            windowParams.width = mWManager.getDefaultDisplay().getWidth();
            windowParams.height = 85;
            windowParams.x = 0;
            windowParams.y = mWManager.getDefaultDisplay().getHeight() - windowParams.height;
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 不能抢占聚焦点
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Opaque 16-bit format, unlike the icon's RGBA_8888, which keeps its transparent
            // background.
            windowParams.format = PixelFormat.RGB_565;
            mWManager.addView(mSettingTable, windowParams);
            // The dialogue always opens in normal mode; confirm buttons appear only through
            // onShowButton.
            setShowButton(false);
        }
    }

    /**
     * 描述：退出整个语音服务
     */
    public void quitTouchView() {
        mIsInit = false;
        // Drops any pending hide, which would otherwise call showVoiceTouchView and add the icon
        // again after teardown.
        handler.removeCallbacks(mRunnable);
        unregisterReceiver();
        if (WINDOW_VIEW_STATE == mCurPageState) {
            mWManager.removeView(mSettingTable);
        } else if (mCurPageState == TOUCH_VIEW_STATE) {
            mWManager.removeView(mTouchView); // 删除悬浮窗口
        }
        // Reset so that a later showVoiceTouchView passes its guard and adds the icon again.
        mCurPageState = -1;
    }

    /**
     * function:小语音图标的触摸事件
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Window position and raw touch point captured at ACTION_DOWN. Each move offsets from this
        // snapshot, not from the previous move, so truncation to int does not build up.
        int paramX, paramY;
        float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX(); // 屏幕坐标
            float y = event.getRawY(); // 屏幕坐标
            // Any touch cancels a pending delayed hide.
            handler.removeCallbacks(mRunnable);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                	motionActionDownEvent(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                	mIconImageView.setLight(false);
                	// Until engine init succeeds, lifting the finger only shows the init error, or
                	// the initing string when no error text is set. Neither the drag position nor
                	// the tap is handled.
                	if (!ManageQuavador.getInstance().getInitResult()) {
                		String errorString = ManageQuavador.getInstance().getInitError();
                		if (TextUtils.isEmpty(errorString)) {
                			errorString = mContext.getString(R.string.initing);
                		}
                		Toast.makeText(mContext, errorString, Toast.LENGTH_SHORT).show();
                		break;
                	} else {
                		motionActionUpEvent(x, y);
                	}
                    break;

                case MotionEvent.ACTION_MOVE:
                	motionActionMoveEvent(x, y);
                    // Set on any MOVE event, even one that shifts 0 pixels, so the following
                    // ACTION_UP counts as a drag.
                    mIsMove = true; // 移动设置为true
                    break;
                case MotionEvent.ACTION_CANCEL:
                	mIconImageView.setLight(false);
                	break;
            }
            // Returning false passes each event on to the view's own onTouchEvent.
            return false;
        }

        // 手势按下
        private void motionActionDownEvent(float x, float y) {
        	lastX = x;
            lastY = y;

            paramX = mWMParams.x;
            paramY = mWMParams.y;
            mIconImageView.setLight(true);
        }

        // 手势移动
        private void motionActionMoveEvent(float x, float y) {
        	// 更新浮动窗口位置参数
        	int dx = (int) (x - lastX);
        	// Example: down at rawX 300 with x 50, then move to rawX 340: dx = 40, so x becomes
        	// 90.
        	int dy = (int) (y - lastY);
        	mWMParams.x = paramX + dx;
        	mWMParams.y = paramY + dy;

        	// 更新悬浮球控件位置
        	mWManager.updateViewLayout(mTouchView, mWMParams);
        }

        // 手势抬起
        private void motionActionUpEvent(float x, float y) {
        	// A drag ends by saving the position; a tap without movement opens the dialogue.
        	if (mIsMove) {
        		mIsMove = false;
        		saveTouchViewPos();
        	} else {
        		onShowViewPage();
        	}
        }
    };

    /**
     * function:保存悬浮窗位置
     */
    private void saveTouchViewPos() {
        // Saves only when either axis moved more than 10 pixels since the last save. From 100,100
        // to 108,95 nothing is saved; to 112,100 both values are written.
        if (Math.abs(mWMParams.x - preX) > 10 || Math.abs(mWMParams.y - preY) > 10) {
            preX = mWMParams.x;
            preY = mWMParams.y;

            CacheUtils.getInstance().saveTouchViewPos(preX, preY);
        }
    }

    /**
     * function:显示对话框并开始录音
     */
    private void onShowViewPage() {
    	// When isRecvMainUi returns false, taps and show broadcasts do nothing.
    	if (PlayStateControlManager.getInstance().isRecvMainUi()) {
    		showViewPage();
    		startRecord();
    	}
    }

    //开启语音
    private void startRecord() {
    	mIsShow = true;
    	ManageQuavador.getInstance().startRecord();
    }

    /**
     * function:隐藏对话框
     */
    private void onHideViewPage() {
        onHideView();
    }

    /**
     * 隐藏对话框
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs one second after onHideView: clears mIsShow and swaps the dialogue strip back
            // to the icon.
            hideSettingTable();
        }
    };

    private void hideSettingTable() {
        mIsShow = false;
        showVoiceTouchView();
    }

    private void showViewPage() {
        // Cancels a pending hide, so reopening within the one-second delay is not closed by the
        // earlier runnable.
        handler.removeCallbacks(mRunnable);
        mIsShow = true;
        Logcat.d("show voice dialog");

        // Stop broadcast on show; onHideView sends the matching play broadcast when
        // isSendPlayBroadcast is true.
        BroadcastUtils.sendStopBroadcast();

        showVoiceDialogueView();

        detectionScreenState();

        CacheUtils.getInstance().setViewShowState(true);
    }

    // 检测屏幕状态
    private void detectionScreenState() {
        int screenState = SystemInfoUtils.getScreenLight(mContext);
        Logcat.d("screenState:" + screenState);
        // The backlight is set to 0 only when getScreenLight returns 2; any other value leaves it
        // as it is.
        if (screenState == 2) {
            SystemInfoUtils.setBackLightLevel(0); // 关闭屏幕
        }
    }

    /**
     * function:发送广播
     */
    private void sendBroadcastByName(String action) {
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    // 显示交互信息
    public void showInteractiveFromInfo(String message) { // 显示的文字
        Logcat.i(Tag, "[FROM]message: " + message);
        // Messages equal to the tip_word_server or searing strings are not displayed. Other text
        // also goes to ACT_Prompt when an instance exists.
        if (!TextUtils.equals(message, mContext.getString(R.string.tip_word_server)) && !TextUtils.equals(message, mContext.getString(R.string.searing))) {
            mDialogueTextView.setText(message, false);
            if (ACT_Prompt.getInstance() != null) {
                ACT_Prompt.getInstance().setText(message);
            }
        }
    }

    // 显示交互信息(请重新说话)
    public void showInteractiveToInfo(String message) { // 显示的文字
        Logcat.i(Tag, "[TO]message: " + message);
        // Unlike showInteractiveFromInfo, no message is filtered out.
        mDialogueTextView.setText(message, false);
        if (ACT_Prompt.getInstance() != null) {
            ACT_Prompt.getInstance().setText(message);
        }
    }

    // 清空已显示的信息
    public void clearMessage() {
        mDialogueTextView.setText("", false);
        if (ACT_Prompt.getInstance() != null) {
            ACT_Prompt.getInstance().setText("");
        }
        // Also returns the mic and animation views to the idle layout.
        onToNormalState();
    }

    /**
     * 描述：点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the head icon or the waveform both hide the dialogue.
        case R.id.iv_voice:
        case R.id.voice_identify_view:
        	onHideView();
            break;
        case R.id.iv_help:
        	onHelp();
            break;
        case R.id.btn_cancel:
            onCancel();
            break;
        case R.id.btn_sure:
            onSure();
            break;
        case R.id.tv_prompt:
        	onShowPromptText();
        	break;
        default:
        	break;
        }
    }
    
    /**
     * Hides first, then sends the xy.voice.control action with command "sure"; onCancel sends the
     * same action with "cancel".
     */
    private void onSure() {
    	onHideView();
    	Intent intent = new Intent("xy.voice.control");
        intent.putExtra("command", "sure");
        mContext.sendBroadcast(intent);
    }
    
    private void onCancel() {
    	onHideView();
    	Intent intent = new Intent("xy.voice.control");
        intent.putExtra("command", "cancel");
        mContext.sendBroadcast(intent);
    }
    
    private void onHelp() {
    	onHideView();
    	Intent intent = new  Intent(mContext, ACT_HelpMain.class);  
    	// NEW_TASK is required by startActivity whenever the context is not an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
    }

    /**
     * function Name：onHideView
     * <p/>
     * function describe：隐藏对话框，重新开启唤醒
     */
    public void onHideView() {
    	onHideView(true, true);
    }
    /**
     * State, cache and broadcasts change at once, but the window swap waits for mRunnable one
     * second later. isSendPlayBroadcast controls the play broadcast, and isWakeUp controls the
     * wake-up engine restart.
     */
    public void onHideView(boolean isSendPlayBroadcast, boolean isWakeUp) {
    	onToNormalState();
    	ManageQuavador.getInstance().setForceExit();
    	ManageQuavador.getInstance().stopSpeak();
    	handler.postDelayed(mRunnable, 1000); // 延时隐藏
    	if (isWakeUp) {
    		ManageQuavador.getInstance().startWakeUpEngine();
    	}
    	if (isSendPlayBroadcast) {
    		BroadcastUtils.sendPlayBroadcast();
    	}

    	CacheUtils.getInstance().setViewShowState(false);
    	// This action is not in this view's own receiver filter.
    	sendBroadcastByName("com.speech.action.closedialog");

    	if (ACT_Prompt.getInstance() != null) {
    		ACT_Prompt.getInstance().finish();
    	}
    }
    
    public void stopWakeUpEngine() {
    	ManageQuavador.getInstance().stopWakeUpRecord();
    }
    
    /**
     * isRestoreVolume is passed straight to stopWakeUpRecord.
     */
    public void stopWakeUpEngine(boolean isRestoreVolume) {
    	ManageQuavador.getInstance().stopWakeUpRecord(isRestoreVolume);
    }
    
    public void startWakeUpEngine() {
    	// Passes false, unlike onHideView, which calls the no-argument startWakeUpEngine.
    	ManageQuavador.getInstance().startWakeUpEngine(false);
    }
    

    // 聆听状态：显示波形
    private void onToListening() {
        // Resets to the normal state first so the discern animation is cleared, then shows the
        // waveform in place of the mic.
        onToNormalState();
        mMicLayout.setVisibility(View.INVISIBLE);
        mWaveformView.setVisibility(View.VISIBLE);
    }

    // 识别状态：显示麦克风
    private void onToIdentify() {
        // Unlike onToListening, the discern animation is left as it is.
        mMicLayout.setVisibility(View.VISIBLE);
        mWaveformView.setVisibility(View.INVISIBLE);
    }
    
    private void onToNormalState() {
    	mMicLayout.setVisibility(View.VISIBLE);
        mWaveformView.setVisibility(View.INVISIBLE);
        mDiscernView.clearAnimation();
        mDiscernView.setVisibility(View.GONE);
    }

    private void showEachMessage(String message, int type) { // 显示以下消息
        // Any type other than these four is ignored.
        if (type == ProcessAction.INT_TIP) {
            onToListening();
        } else if (type == ProcessAction.INT_IDENTIFY) {
            onToIdentify();
        } else if (type == ProcessAction.INT_CMD) {
            showInteractiveToInfo(message);
        } else if (type == ProcessAction.INT_RESULT) {
            onToNormalState();
            showInteractiveFromInfo(message);
        }
    }

    /**
     * function Name：onShowPromptText
     * <p/>
     * function describe：显示提示信息
     */
    private void onShowPromptText() {
        Intent intent = new Intent(mContext, ACT_Prompt.class);
        CharSequence text = mDialogueTextView.getText();
        // The current dialogue text is passed to ACT_Prompt under the "text" extra.
        intent.putExtra("text", text.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 描述：广播接收器，控制对话框显示与隐藏、更换图标和按钮文字
     */
    public class ActionReceiverMain extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TEXT_HIDE_ACTION_BROADCAST.equals(action)) {
                onHideViewPage();

            } else if (PAGE_SHOW_ACTION_BROADCAST.equals(action) || TextUtils.equals(EXTENT_CONTROL_ACTION_BROADCAST, action)) {
                // Toggle: opens the dialogue while it is not shown, otherwise hides it.
                if (!mIsShow) {
                    onShowViewPage();
                } else {
                	onHideView();
                }
            } else if (TextUtils.equals(HEAD_CHANGE_ACTION, action)) {
            	// Both head images reload their picture on a theme change.
            	mIconImageView.restoreImage();
            	mBtnHide.restoreImage();
            } else if (TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, action)) {
            	// On a locale change only the two button labels are reloaded; the other texts keep
            	// the old language until they are set again.
            	mBtnSure.setText(getContext().getString(R.string.btn_sure));
            	mBtnCancel.setText(getContext().getString(R.string.btn_cancel));
            }
        }
    }
}
