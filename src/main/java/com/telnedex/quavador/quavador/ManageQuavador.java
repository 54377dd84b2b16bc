/*
 * Coordinates one shared voice pipeline. An offline wake-up engine listens for a wake word. A
 * grammar engine compiles a grammar built from contacts, apps and music titles into a network
 * file, and a mixed local/cloud recognizer loads that file. initManageQuavador rebuilds the
 * wake-up engine, then compiles the grammar on a worker thread; on success the output file is
 * renamed on another thread and mHandler creates the recognizer, whose onInit marks it ready.
 * Wake-ups go to mProcessAction, results pass through mUiHandler to mProcessAction.parseResult,
 * and speech output goes through mSpeak, which calls back to listen again. Two timers restart a
 * silent wake-up engine and reset everything when no result follows speech.
 */
package com.telnedex.quavador.quavador;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyrolor.AndroidTimer;
import com.cyrolor.GalaApplication;
import com.cyrolor.PlayStateControlManager;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.utils.Logcat;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.IMergeRule;
import com.quavador.common.Util;
import com.quavador.common.WavFileWriter;
import com.quavador.export.engines.AILocalGrammarEngine;
import com.quavador.export.engines.AILocalWakeupDnnEngine;
import com.quavador.export.engines.AIMixASREngine;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.export.listeners.AILocalWakeupDnnListener;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.ChatUtils;
import com.telnedex.quavador.quavador.util.GrammarHelper;
import com.telnedex.quavador.quavador.util.NameUtils;
import com.telnedex.quavador.quavador.util.NetworkUtil;
import com.telnedex.quavador.quavador.util.SampleConstants;
import com.telnedex.quavador.quavador.util.Tools;
import com.telnedex.quavador.quavador.util.VolumeUtils;

import java.io.File;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance creates instances, since both constructors are private; every engine, timer and
 * flag below belongs to that one object.
 */
public class ManageQuavador {
	public static final String TAG = ManageQuavador.class
			.getName();
	/**
	 * What codes handled by mHandler: 1 starts recognition, 2 follows a successful rename of the
	 * compiled grammar file and creates the recognizer, 3 reruns full initialization after a
	 * failed rename.
	 */
	private static final int MSG_START_ASR = 1;
	private static final int MSG_MOVE_FILE_FINISH = 2;
	private static final int MSG_INIT_MANAGE_QUAVADOR = 3;
	/**
	 * Bare digit codes sent as msg.obj to mUiHandler or set as a result object by the merge rule;
	 * isEof cannot parse them as JSON and returns false, so parseResult receives them unchanged.
	 */
	public class ErrorMessage {
		public static final String SPEACK_NOT = "1";
		public static final String SPEACK_TIME_OUT = "2";
		public static final String NETWORK_ERROR = "3"; 
	}
	private static final float WAKE_UP_THRESHOLD = 0.08f;
	/**
	 * Lazily created shared instance; cleared by removeInstance.
	 */
	private static ManageQuavador pThis = null;
	private AILocalWakeupDnnEngine mWakeupEngine;
	private AIMixASREngine mAsrEngine;
	private AILocalGrammarEngine mGrammarEngine;
	private boolean mAuthorizeResult = false;
	private Context mContext;
	/**
	 * Written by the merge rule: false when no cloud result came, true otherwise; passed to
	 * parseResult with each result.
	 */
	private boolean mCloud = true;
	/**
	 * Set only when the normal recognizer reports init status 0; the learning listener leaves it
	 * untouched.
	 */
	private boolean mInitComplete = false;
	/**
	 * Set by setForceExit; in onResults after speech it makes the result be dropped and wake-up
	 * listening restart. The next startRecord callback clears it.
	 */
	private boolean mForceExit = false;
	private String mInitErrorString;
	/**
	 * Bounded to 600 buffers by initWakeUpCloudAsr; a CircularFifoQueue drops its oldest entry
	 * when full. Cleared each time the wake-up engine is ready for speech.
	 */
	private CircularFifoQueue<byte[]> mFifoQueue = null;
	private boolean mIsMuteState = false;
	/**
	 * True only while the mute was applied by startAsrEngine, so stopMixRecord restores volume
	 * only after its own mute.
	 */
	private boolean mIsRecordMute = false;
	/**
	 * Gate for startAsrEngine(false): set by startMixRecord, cleared by stopMixRecord. onResults
	 * also checks it before restarting recognition after silence.
	 */
	private boolean mIsStartAsrEngine = false;
	/**
	 * True once the grammar compile thread finishes without a teardown in between; always read and
	 * written under mLock because that thread sets it.
	 */
	private boolean mIsInitState = false;
	private boolean mIsDestoryEngine = false;
	private AndroidTimer mDetectionAsrTimer = null;
	/**
	 * True after the recognizer reports init status 0, false again when onDestroyAsrEngine
	 * destroys it; startAsrEngine does nothing while it is false.
	 */
	private boolean isAsrReady = false;
	/**
	 * Chooses the listener and the no-speech timeout in initAsrEngine; initManageQuavador clears
	 * it and initLearningQuavador sets it.
	 */
	private boolean mIsVoiceLearningMode = false;
	private AndroidTimer mDetectionWakeUpTimer = null;
	/**
	 * The instance itself, so synchronized(mLock) locks on the manager object.
	 */
	private Object mLock = null;
	/**
	 * Reset at each recognition start and set when speech begins; onResults uses it to tell a real
	 * answer from a silent session.
	 */
	private boolean mIsStartSpeek = false;
	/**
	 * False from startWakeUpRecord until the wake-up recorder reports release; starts true so the
	 * first recognition can start at once.
	 */
	private boolean mIsReleaseWakeUpEngine = true;
	/**
	 * Marks a recognition start deferred until onRecorderReleased, so both engines never record at
	 * the same time.
	 */
	private boolean mIsNeedStartAsr = false;
	private TouchViewCallback mTouchViewCallback = null;
	private VoiceControlCallback mVoiceControlCallback = null;
	/**
	 * 模块回调接口
	 */
	public interface TouchViewCallback {
		void onShowViewPager();
		void onShowButton(boolean isShow, boolean isMonitoring, int nCount);
		void onHideView();
	}
	
	public interface VoiceControlCallback {
		//处理一问一答信息
		void onShowEachInfo(final String message, int type);
		//展示显示文字
		void onShowText(String message);
		//退出界面
		void onFinish();
		//显示mic音量大小
		void onMicVolume(float nVolume);
	}
	
	/**
	 * Receives events from mAIASRLearningListener; onResult gets the raw result string, or an
	 * empty string when the error text equals the no-speech message.
	 */
	public interface VoiceLearningInterface {
		void onResult(String message);
		void startRecord();
		void stopRecord();
		void onInitFinish(boolean isSuccess);
		void onVolume(float volume);
	}
	/**
	 * Builds the instance on first call with the application context from GalaApplication; later
	 * calls return the same object until removeInstance.
	 */
	public static ManageQuavador getInstance() {
		if(pThis == null) {
			pThis = new ManageQuavador();
		}
		
		return pThis;
	}
	
	/**
	 * Full teardown first, then the reference is dropped so the next getInstance builds a fresh
	 * manager whose mIsDestoryEngine is false again.
	 */
	public static void removeInstance() {
		if(pThis != null) {
			pThis.destoryManageQuavador();
			pThis = null;
		}
	}
	
	public void setTouchViewCallback(TouchViewCallback callback) {
		mTouchViewCallback = callback;
	}
	public void setVoiceControlCallback(VoiceControlCallback callback) {
		mVoiceControlCallback = callback;
	}
	
	private ManageQuavador() {
		this(GalaApplication.getApplication());
	}
	
	// 构造方法
	private ManageQuavador(Context context) {
		// Field initializers such as mProcessInterface, mSpeakInterface and both handlers run
		// before this body, so the collaborators built below receive non-null callbacks.
		mLock = this;
		mIsDestoryEngine = false;
		mContext = context;
		mProcessAction = new ProcessAction(mContext, mProcessInterface);
		mSpeak = new Speak(mContext, mSpeakInterface);
		// Started for 20 seconds after end of speech; firing means no result arrived, so the
		// pipeline is rebuilt and SPEACK_NOT is sent through mUiHandler to parseResult.
		mDetectionAsrTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			
			@Override
			public void timeout() {
				mDetectionAsrTimer.stop();
				reInitVoice();
				Message msg = mUiHandler.obtainMessage();
				msg.obj = ErrorMessage.SPEACK_NOT;//等于1表示没人说话
				mUiHandler.sendMessage(msg);
			}
		});
		//唤醒引擎无响应，重新启动
		mDetectionWakeUpTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			
			@Override
			public void timeout() {
				mDetectionWakeUpTimer.stop();
				// stopWakeUpEngine also stops this timer and startWakeUpRecord arms it again for
				// 1500 ms, so the restart repeats until a buffer arrives.
				stopWakeUpEngine();
				startWakeUpRecord();
				Logcat.d("restart wakeup engine");
			}
		});
	}
	
	/**
	 * Locked because the compile thread in initManageQuavador writes the flag.
	 */
	public boolean getIsInitState() {
		synchronized(mLock) {
			return mIsInitState;
		}
	}
	
	/**
	 * 释放资源
	 * @param isSpeackEngine
	 */
	public void destoryManageQuavador(boolean isSpeackEngine) {
		// Only the full teardown unregisters the receiver and stops TTS. mIsDestoryEngine stays
		// true afterwards, so a later initManageQuavador in this instance skips grammar
		// compilation.
		if(isSpeackEngine) {
			mProcessAction.unregisterReceiver();
			mSpeak.onDestroySpeakEngine();
			mIsDestoryEngine = true;
		}
		// Grammar engine first, then onDestroyEngine removes both the wake-up engine and the
		// recognizer.
		onDestroyGrammarEngine();
		onDestroyEngine();
		synchronized(mLock) {
			mIsInitState = false;
		}
	}
	
	public void destoryManageQuavador() {
		destoryManageQuavador(true);
	}
	
	private void showInfo(String info) {
	}
	
	private void showTip(String tip) {
	}
	
	/**
	 * Shows the welcome text from ChatUtils as a result message, then runs the same path as the
	 * speech callback: stop wake-up, stop and restart recognition.
	 */
	public void startRecord() {
			//获取欢迎语句
			ChatUtils chatUtils = new ChatUtils(mContext);
			String content = chatUtils.getWelcomeSpeack();
			showEachInfo(content, ProcessAction.INT_RESULT);
			mSpeakInterface.startRecord();
	}
	
	/**
	 * Does nothing while no VoiceControlCallback is set.
	 */
	private void showEachInfo(String message, int type) {
		if(mVoiceControlCallback != null) {
			mVoiceControlCallback.onShowEachInfo(message, type);
		}
	}
	
	public Speak mSpeak;
	private ProcessAction mProcessAction;
	/**
	 * Callbacks from mSpeak: one starts listening for a command, the other closes the voice screen
	 * and tells mProcessAction.
	 */
	private Speak.SpeakInterface mSpeakInterface = new Speak.SpeakInterface() {
		
		@Override
		public void startRecord() {
			Logcat.d(TAG, "mForceExit: " + mForceExit);
			if(mForceExit) {
				mForceExit = false;
			} 
			// stopWakeUpRecord also calls stopMixRecord, which clears mIsStartAsrEngine;
			// startMixRecord sets it again right after, so this order is what lets recognition
			// start.
			stopWakeUpRecord();
			startMixRecord();
		}
		
		@Override
		public void quitVoiceControl() {
			if(mVoiceControlCallback != null) {
				mVoiceControlCallback.onFinish();
			}
			if(mProcessAction != null) {
				mProcessAction.onFinishVoiceActivity();
			}
		}
	};
	/**
	 * Requests from mProcessAction routed back into this manager, to mSpeak or to the view
	 * callbacks.
	 */
	private ProcessAction.ProcessActionInterface mProcessInterface = new ProcessAction.ProcessActionInterface() {

		@Override
		public void speakContent(String content, boolean goOnFlag) {
			startSpeak(content, goOnFlag);
		}

		@Override
		public void showMessage(String message, int type) {
			showEachInfo(message, type);
		}

		@Override
		public void onStartRecord() {
			startRecord();
		}

		@Override
		public void setSpeakRate(float speechRate) {
			mSpeak.setSpeechRate(speechRate);
		}
	
		@Override
		public void setMuteState(boolean isMuteState) {
			// Recording the user's mute here makes startAsrEngine leave volume alone and lets
			// stopMixRecord restore this value later.
			mIsMuteState = isMuteState;
			setCurMuteState(isMuteState);
		}
		
		@Override
		public void showVoicePageView() {
			if(mTouchViewCallback != null) {
				mTouchViewCallback.onShowViewPager();
			}
		}
		
		@Override
		public void showButton(boolean isShow, boolean isMonitoring, int nCount) {
			if(mTouchViewCallback != null) {
				mTouchViewCallback.onShowButton(isShow, isMonitoring, nCount);
			}
		}
		
		@Override
		public void onHideView() {
			if(mTouchViewCallback != null) {
				mTouchViewCallback.onHideView();
			}
		}
		
		@Override
		public void onUpdateWakeUpName() {
		}
		
	};
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the instance. dispatchMessage is overridden, and its super call first runs the
	 * empty default handleMessage.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what) {
			case MSG_START_ASR:
				startAsrEngine();
				break;
			case MSG_MOVE_FILE_FINISH:
				initAsrEngine();
				break;

			case MSG_INIT_MANAGE_QUAVADOR:
				initManageQuavador();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * 初始化离线唤醒
	 */
	public void initManageQuavador() {
		Logcat.i(TAG, "initManageQuavador");
		initManageQuavador(true);
	}
	
	/**
	 * Stops both timers, optionally rebuilds the wake-up engine (which also destroys the
	 * recognizer), then compiles on a new thread. mIsDestoryEngine is checked after each step, so
	 * a teardown during compilation destroys the grammar engine instead of marking init complete.
	 */
	public void initManageQuavador(boolean isInitWakeUp) {
		mIsVoiceLearningMode = false;
		mDetectionWakeUpTimer.stop();
		mDetectionAsrTimer.stop();
		//提前初始化离线唤醒引擎
		if(isInitWakeUp) {
			initWakeUpCloudAsr();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//编译grammar，生成netbin文件
				if(!mIsDestoryEngine) {
					initCompile();
					if(mIsDestoryEngine) {
						onDestroyGrammarEngine();
					} else {
						compileSource();
						if(mIsDestoryEngine) {
							onDestroyGrammarEngine();	
						} else {
							synchronized(mLock) {
								mIsInitState = true;
							}
						}
					}
				}
			}
		}).start();
	}
	
	private void initCompile() {
		Logcat.i(TAG, "initCompile");
		//初始化GrammarEngine
		initGrammarEngine();
	}
	
	
	/**
	 * 初始化云端识别引擎
	 */
	private void initAsrEngine() {
		Logcat.d("start initAsrEngine");
		//初始化云端ASR
		mAsrEngine = AIMixASREngine.createInstance();
		//设置识别资源文件
		mAsrEngine.setResBin(SampleConstants.ebnfr_res);
		//设置AILocalGrammarEngine生成的语法网络bin文件
		mAsrEngine.setNetBin(SampleConstants.grammar_engine_net_bin, true);
		
		//语音学习模式下不设置识别结束方式
		if(!mIsVoiceLearningMode) {
			mAsrEngine.setRTMode(2);
			mAsrEngine.setCloudVadEnable(false);
		}
		
		//本地vad资源文件路径
		mAsrEngine.setVadResource(SampleConstants.vad_res);

		//这里server为连接的云端服务器地址
		mAsrEngine.setServer("ws://s.api.quavador.com");
		//设置产品ID
		mAsrEngine.setRes("aicar");
		//使用自定义语法
		mAsrEngine.setUseXbnfRec(true);
		//设置是否使用前向纠错，是否使用联系人拼音匹配
		mAsrEngine.setUsePinyin(true);
		mAsrEngine.setUseForceout(false);

		mAsrEngine.setAthThreshold(0.6f);
		mAsrEngine.setLthThreshold(0.6f);
		mAsrEngine.setIsRelyOnLocalConf(true);
		mAsrEngine.setLocalBetterDomains(new String[] { "phone", "radio", "volume",
				"brightness", "eq", "opt", "app"});
		//设置等待云端识别的最大时间间隔，在网络情况较差的情况下可适当提升该值
		mAsrEngine.setWaitCloudTimeout(5000);
		Logcat.d("mIsVoiceLearningMode:" + mIsVoiceLearningMode);
		mAsrEngine.setPauseTime(500);
		mAsrEngine.setUseConf(true);
		
		if(!mIsVoiceLearningMode) {
			mAsrEngine.setNoSpeechTimeOut(10000);
		} else {
			mAsrEngine.setNoSpeechTimeOut(15000);
		}
		// Chooses which engine's answer reaches onResults and tags it with src. JSON errors are
		// printed and whatever aiResult held at that point is returned, null if nothing was set
		// yet.
		mAsrEngine.setMergeRule(new IMergeRule() {   
			@Override
			public AIResult  mergeResult(AIResult localResult, AIResult cloudResult) {
				AIResult aiResult = null;
				try {
					Logcat.i(TAG, "local: " + localResult + " cloud: " + cloudResult);
					if(cloudResult == null) {
						mCloud = false;
						JSONObject locJson = new JSONObject(localResult.getResultObject().toString());
						JSONObject locRes = locJson.getJSONObject("result");
						if(locRes != null) {
							//如果conf字段存在, 说明本地能够识别
							if(locRes.has("conf")) {
								//识别的匹配率
								Double conf = Double.valueOf(locRes.getString("conf"));
								//获得置信度
								Logcat.i(TAG, "(local)Conf: " + conf);
								//置信度足够时使用本地结果
								if(conf > 0.5) {
									//设置src
									locJson.put("src", "native");
									localResult.setResultObject(locJson);
									aiResult = localResult;
								} else {
									localResult.setResultObject(ErrorMessage.NETWORK_ERROR);
									aiResult = localResult;
								}
							} else {
								// A local result without conf counts as nothing recognized and
								// becomes SPEACK_NOT.
								localResult.setResultObject(ErrorMessage.SPEACK_NOT);
								aiResult = localResult;
							}
						}
					} else {
						mCloud = true;
						boolean isNetWorkData = false;
						int selLocFlag = 0;
						if(localResult != null) {
							JSONObject locJson = new JSONObject(localResult.getResultObject().toString());
							JSONObject locRes = locJson.getJSONObject("result");
							if(locRes != null) {
								//如果conf字段存在, 说明本地能够识别
								if(locRes.has("conf")) {
									//识别的匹配率
									Double conf = Double.valueOf(locRes.getString("conf"));
									//获得置信度
									Logcat.i(TAG, "Conf: " + conf);
									//置信度足够时优先使用本地结果
									if(conf >= 0.6) {
										//查看是否为网络请求的语句
										if(locRes.has("post")) {
											JSONObject post = locRes.getJSONObject("post");
											if(post.has("sem")) {
												JSONObject sem = post.getJSONObject("sem");	
												if(sem.has("action") && sem.has("domain")) {
													String action = sem.getString("action");
													String domain = sem.getString("domain");
													Logcat.d("action:" + action + " domain:" + domain);
													if(TextUtils.equals(action, "play") && TextUtils.equals(domain, "music")) {
														isNetWorkData = true;
														
													}
												}
											}
										}
										Logcat.d("isNetWorkData:" + isNetWorkData);
										//如果不是网络数据
										if(!isNetWorkData) {
											selLocFlag = 1;
										}
									}
								}
							}
							//设置src
							locJson.put("src", "native");
							localResult.setResultObject(locJson);
							aiResult = localResult;
						}	
						// selLocFlag is 1 only in the confident, non-music case; otherwise the
						// cloud result is returned tagged cloud.
						if(selLocFlag != 1) {
							JSONObject cloudJson = new JSONObject(cloudResult.getResultObject().toString());
							//如果是云端返回的数据进入这里, 需要加src
							cloudJson.put("src", "cloud");
							cloudResult.setResultObject(cloudJson);
							aiResult = cloudResult;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return aiResult;
			}    
	    });
		
		//初始化aiAsr
		if(mIsVoiceLearningMode) {
			mAsrEngine.init(mContext, mAIASRLearningListener, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
		} else {
			mAsrEngine.init(mContext, mAIASRListener, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
		}	
		// Cloud use is switched on after init for both modes.
		mAsrEngine.setUseCloud(true);
		Logcat.d("end initAsrEngine");
	}
	
	/**
	 * 必须在唤醒之前初始化
	 */
	private void initWakeUpCloudAsr(boolean isDestoryAsr) {
		//必须先释放资源再创建
		onDestroyEngine(isDestoryAsr);
		mWakeupEngine = AILocalWakeupDnnEngine.createInstance();	
	    
	    //设置唤醒资源
	    mWakeupEngine.setResBin(SampleConstants.wakeup_dnn_res);
	    mWakeupEngine.init(mContext, mLocalWakeupDnnListener, "YOUR_APP_KEY", "YOUR_SECRET_KEY"); 
	    
	    // 唤醒成功之后是否停止录音，若为true,则唤醒成功之后将停止录音 。若为false，继续录音
	    mWakeupEngine.setStopOnWakeupSuccess(true);
	    // 设置唤醒词（可选项）
	    mWakeupEngine.setWords(new String[] { mContext.getString(R.string.hello_xiaochi) });
	    
	    mFifoQueue = new CircularFifoQueue<byte[]>(600);
	}

	private void initWakeUpCloudAsr() {
		initWakeUpCloudAsr(true);
	}
	
	/**
	 * 编译语音学习的语法资源
	 */
	public void compileLearningSource() {
		startLearningRes();
	}
	
	/**
	 * Builds the grammar and starts compilation; the outcome arrives in mAILocalGrammarListener.
	 */
	public void compileSource() {
		String resMessage = mContext.getString(R.string.tip_create_source_speak) + "...";  
		Logcat.i(TAG, resMessage);
	    startResGen();
	}

	/**
	 * 释放语法引擎资源
	 */
	private void onDestroyGrammarEngine() 
    {
        if (mGrammarEngine != null) 
        {
        	Logcat.i(TAG, "grammar destroy");
            mGrammarEngine.destroy();
            mGrammarEngine = null;
        }
    }
	
	/**
	 * Replaces any previous grammar engine. Output goes to local_asr_net_bin in the files
	 * directory; onUpdateCompleted later renames it to grammar_engine_net_bin, the name
	 * initAsrEngine loads.
	 */
	public void initGrammarEngine() {
		onDestroyGrammarEngine();
		Logcat.i(TAG, "grammar create");
		//调用AILocalGrammarEngine生成netBin文件
		mGrammarEngine = AILocalGrammarEngine.createInstance();
		//资源文件路径
		mGrammarEngine.setResFileName(SampleConstants.ebnfc_res);
		//编译后的资源文件存储路径
		mGrammarEngine.setOutputPath(mContext.getFilesDir().getAbsolutePath() + "/" + 
				SampleConstants.local_asr_net_bin);
		mGrammarEngine.init(mContext, mAILocalGrammarListener, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
		mGrammarEngine.setDeviceId(Tools.getLocalMacAddress(mContext));
	}
	
	/**
	 * 根据联系人、音乐和应用生成语法，并交给语法引擎编译
	 */
	private void startResGen() {
	    String testEbnfString = null;

	    GrammarHelper gh = new GrammarHelper(mContext);
	    String conatcts = gh.getConatcts();
	    String apps = gh.getApps();
	    String musics = gh.getMusicTitles();
	    if(TextUtils.isEmpty(conatcts)) {
	    	conatcts = mContext.getString(R.string.tip_no_people_speak);
	    }
	    testEbnfString = gh.importAssets(conatcts, musics, apps, "grammar.xbnf");
	    Logcat.d("mGrammarEngine:" + mGrammarEngine);
		if(mGrammarEngine != null) {
			//setEbnf设置的语法文件(.XBNF文件)
			mGrammarEngine.setEbnf(testEbnfString);
			//调用update方法,进行动态语法编译,生成供aiAsr使用的资源文件
			mGrammarEngine.update();
		}
	}
	
	public AILocalGrammarListener mAILocalGrammarListener = new AILocalGrammarListener() {

        /**
         * 本地语法初始化的回调结果
         */
        @Override
        public void onInit(int status) {
        	Logcat.i(TAG, "onInit status:" + status);
        	if(status == 0) {
        		Logcat.i(TAG, "onInit success:" + mContext.getString(R.string.tip_create_source_succes_speak));
        	} else {
        		Logcat.i(TAG, "onInit fail:" + mContext.getString(R.string.tip_create_source_fail_speak));
        	}
        }
        /**
         * 语法编译更新成功的回调结果
         * @param recordId
         * @param path
         */
        @Override
        public void onUpdateCompleted(String recordId, String path) {
        	// The current recognizer is destroyed before the rename so it no longer holds the old
        	// network file; a new one is created once moveFile reports success.
        	Logcat.i("AILocalGrammarEngine init success!");
        	onDestroyAsrEngine();
        	String oldPath = mContext.getFilesDir().getAbsolutePath() + "/" + 
					SampleConstants.local_asr_net_bin;
        	String newPath = mContext.getFilesDir().getAbsolutePath() + "/" + 
					SampleConstants.grammar_engine_net_bin;
			moveFile(oldPath, newPath);
        }
        /**
         *当语法编译错误时，返回结果
         *@param error
         */
		@Override
		public void onError(AIError error) {
			// Kept for getInitError; full initialization then restarts, rebuilding the wake-up
			// engine and compiling again.
			mInitErrorString = error.getError();
			Logcat.i(TAG, mContext.getString(R.string.tip_error_create_source_speak) + mInitErrorString);
			Logcat.d("err String:" + mInitErrorString);
			//说明语法编译出错，需要重新初始化
			initManageQuavador();
		}
	};
	
	//获取授权结果
	public boolean getAuthorizeResult() {
		return mAuthorizeResult;
	}
	
	/**
	 * 离线唤醒回调
	 */
	private AILocalWakeupDnnListener mLocalWakeupDnnListener = new AILocalWakeupDnnListener() {

        /**
         * 用来接收识别错误之后的回调.error
         */
        @Override
        public void onError(AIError error) {
            Logcat.d("QuavaDorListenerImpl error.toString():" + error.toString());
            showTip(error.toString());
        }
        
        /**
         * 初始化成功或失败的回调，status=0表示初始化成功
         */
        @Override
        public void onInit(int status) {
            Logcat.d("Init result " + status);
            if (status == 0) {
                showInfo(mContext.getString(R.string.tip_ok_init_speak));
            } else {
                showInfo(mContext.getString(R.string.tip_error_init_speak) + "code:" + status);
            }
        }

        /**
         * 唤醒成功时回调，wakeupWord就是唤醒词
         */
        @Override
        public void onWakeup(String recordId, double confidence,
                String wakeupWord) {
            Logcat.d("recordId:" + recordId + " wakeupWord:" + wakeupWord
                    + " confidence:" + confidence);
            //当程序处于前台的时候
            Logcat.d("PlayStateControlManager.getInstance().isRecvMainUi():" + PlayStateControlManager.getInstance().isRecvMainUi());
            // Outside the main UI the wake word only restarts listening; on the main UI it stops
            // the engine and runs wakeUpAction only when CacheUtils reports wake-up enabled,
            // otherwise it just stops.
            if(!PlayStateControlManager.getInstance().isRecvMainUi()) {
            	stopWakeUpEngine();
            	startWakeUpRecord();
            } else {
            	Logcat.d("CacheUtils.getInstance().getWakeUpState():" + CacheUtils.getInstance().getWakeUpState());
            	if(!CacheUtils.getInstance().getWakeUpState()) {
            		stopWakeUpEngine();
            	} else {
            		stopWakeUpEngine();
	            	Logcat.d("wakeUpAction");
	            	mProcessAction.wakeUpAction();
            	}
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {// 实时返回音频强度
        	Logcat.d("QuavaDorListenerImpl rmsdB:" + rmsdB);
        }

        @Override
        /**
         * 当检测到声音返回此方法
         */
        public void onBufferReceived(byte[] buffer) {
        	// The first buffer proves the engine is alive, so the 1500 ms restart watchdog is
        	// cancelled.
        	if(mDetectionWakeUpTimer.isActive() == true) {
        		Logcat.d("detection wakeup buffer");
        		mDetectionWakeUpTimer.stop();
        	}
        }

        @Override
        public void onReadyForSpeech() {// 允许说话时，会执行此方法,本地唤醒的时候。
        	showInfo(mContext.getString(R.string.tip_wakeup_xiaozhi_speak) + NameUtils.getInstance().getWakeUpName()+ mContext.getString(R.string.tip_wakeup_speak_prompt));
        	// Cleared so each listening session starts with an empty queue.
        	mFifoQueue.clear();
        }
        
        @Override
        public void onRecorderReleased() {
        	
        	Logcat.d(TAG, "mIsNeedStartAsrState:");
        	//表示已经释放唤醒引擎
        	mIsReleaseWakeUpEngine = true;
        	if(mIsNeedStartAsr) {
        		mIsNeedStartAsr = false;
        		if(mAsrEngine != null) {
        			mAsrEngine.start();
        		}
        	} 
        }
    };

	private AIASRListener mAIASRListener = new AIASRListener() {

        @Override
        public void onEndOfSpeech() {
        	Logcat.d(TAG, "onEndOfSpeech()");
        	showEachInfo("", ProcessAction.INT_IDENTIFY);
        	// 1000 * 20 = 20000 ms to wait for a result before the timeout resets the pipeline.
        	mDetectionAsrTimer.start(1000 * 20);
        }

		@Override
        public void onReadyForSpeech() {
        	Logcat.i(TAG, "onReadyForSpeech");
        	showEachInfo(mContext.getString(R.string.tip_record_speak) + "...", ProcessAction.INT_TIP);
        }

        // Error text is parsed from the error's JSON string. A mic-busy error is only logged; the
        // no-speech text sends SPEACK_TIME_OUT to the UI, and any other error rebuilds the
        // pipeline through reInitVoice.
        @Override
        public void onError(AIError error) {
        	showTip(error.toString());
        	mDetectionAsrTimer.stop();
        	Logcat.d(TAG, "onInit() error: " + error.toString());
        	//首先获取出错内容
        	JSONObject errJson = null;
        	String errString = "";
			try {
				errJson = new JSONObject(error.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(errJson.has("error")) {
				try {
					errString = errJson.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				Logcat.d(TAG, "errString: " + errString);
			}
        	/**
        	 * 70914:表示mic已经被占用
        	 */
        	if(error.getErrId() == 70914) {
        		Logcat.d("--------> mic is busy!");
    	    } else {
    	    	if(!errString.equals(mContext.getString(R.string.tip_error_no_speak))) {
    	    		reInitVoice();
    	    	} else {
					Message msg = mUiHandler.obtainMessage();
					msg.obj = ErrorMessage.SPEACK_TIME_OUT;//等于2表示超时
					mUiHandler.sendMessage(msg);
    	    	}
    	    }
        }

		@Override
		public void onInit(int status) {
			Logcat.d(TAG, "onInit() arg0:" + status);
        	if(status == 0) {
        		isAsrReady = true;
        		mInitComplete = true;
        		if(NetworkUtil.isWifiConnected(mContext) && mAsrEngine != null) {
        			mAsrEngine.setNetWorkState("WIFI");
        		}
        		// A grammar rebuild recreates the engine while the panel listens: listen again.
        		startAsrEngine();
        	}
		}

		@Override
		public void onResults(AIResult results) {
			String nbestString = results.getResultObject().toString();
        	Logcat.d("onReuslt:" + nbestString);
        	mDetectionAsrTimer.stop();
        	//未检测到说话时重新开始识别
			if(!mIsStartSpeek) {
        		if(mIsStartAsrEngine) mAsrEngine.start();
        	} else {
        		//强制退出
        		if(mForceExit) {
        			stopWakeUpRecord();
					startWakeUpRecord();
        		} else {
        			//将识别结果交给界面处理
    				Message msg = mUiHandler.obtainMessage();
    				msg.obj = nbestString;
    				mUiHandler.sendMessage(msg);
        		}
        	}
		}
		/**
         * 当录音音量发生变化时，返回
         */

		@Override
		public void onRmsChanged(float rmsdB) {
			// Volume is forwarded only while a VoiceControlCallback is set.
			if(mVoiceControlCallback != null) {
				mVoiceControlCallback.onMicVolume(rmsdB);
			}
		}

        @Override
        public void onBeginningOfSpeech() {// 开始接收音频流时触发
        	Logcat.d(TAG, "onBeginningOfSpeech()");
        	mIsStartSpeek = true;
        }
        
        @Override
        public void onRecorderReleased() {
        	Logcat.d(TAG, "AIASRListenerImpl->onRecorderReleased()");
        }
        
        
    };
    
    /**
     * Partial results, where isEof returns true, only update the shown text; final results and
     * digit codes go to parseResult along with mCloud.
     */
    private Handler mUiHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		//得到处理后的结果, 传递给界面层进行展示
    		String nbestString = (String)msg.obj;
			if (!isEof(nbestString)) {
				mProcessAction.parseResult(nbestString, mCloud);
			}
			super.handleMessage(msg);
    	}
    	
    };
    
    /**
	 * 判断识别会话是否尚未结束
	 * @param recog
	 * @return
	 */
	private boolean isEof(String recog) {
		try {
			JSONObject nbestObj = new JSONObject(recog);
			if (nbestObj.has("result")) {
				JSONObject jsonObj = nbestObj.getJSONObject("result");
				if (jsonObj.has("var")) {
					String str = jsonObj.getString("var");
					mVoiceControlCallback.onShowText(str.replace(" ", ""));
				} else if (jsonObj.has("rec")) {
					String str = jsonObj.getString("rec");
					mVoiceControlCallback.onShowText(str.replace(" ", ""));
				}

				if (jsonObj.has("eof") && 1 != jsonObj.getInt("eof")) {// eof不为1表示识别会话未结束
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void writeAudioToFile(String wakeupWord, String recordId) {
		if(Util.getExternalCacheDir(mContext) != null) {
			String wakeupWavPath = Util.getExternalCacheDir(mContext) + File.separator + "wakeup_" + recordId + "_"
					+ wakeupWord + ".wav";
			WavFileWriter wavFileWriter = WavFileWriter.createWavFileWriter(new File(wakeupWavPath),
					AISampleRate.SAMPLE_RATE_16K, 1, 2);
			if(wavFileWriter != null) {
				for(int i = 0; i < mFifoQueue.size(); i++) {
					wavFileWriter.writeWavData(mFifoQueue.get(i));
				}
				wavFileWriter.closeWav();
			}
			mFifoQueue.clear();
		}
	}
	
	/**
	 * mIsReleaseWakeUpEngine is set true because no wake-up recorder remains, so a later
	 * startAsrEngine need not wait for a release callback.
	 */
	private void onDestroyEngine(boolean isDestroyAsrEngine) {
		Logcat.i("destroy wake up engine");
		if(mWakeupEngine != null) {
			mWakeupEngine.destroy();
			mWakeupEngine = null;
		}
		mIsReleaseWakeUpEngine = true;
		mDetectionWakeUpTimer.stop();
		if(isDestroyAsrEngine) {
			onDestroyAsrEngine();
		}
	}
	
	private void onDestroyEngine() {
		onDestroyEngine(true);
	}
	
	/**
	 * isAsrReady is cleared only when an engine existed.
	 */
	private void onDestroyAsrEngine() {
		Logcat.d("---------------->mAsrEngine");
		if(mAsrEngine != null) {
			mAsrEngine.destroy();
			mAsrEngine = null;
			isAsrReady = false;
		}
	}
	
	private VoiceLearningInterface mVoiceLearningInterface = null;
	/**
	 * 设置语音学习接口
	 * @param callback
	 */
	public void setVoiceLearningInterface(VoiceLearningInterface callback) {
		mVoiceLearningInterface = callback;
	}
	
	/**
	 * Learning-mode recognizer events go straight to mVoiceLearningInterface; results skip the
	 * merge eof check and mUiHandler.
	 */
	private AIASRListener mAIASRLearningListener = new AIASRListener() {

	    @Override
        public void onBeginningOfSpeech() {// 开始接收音频流时触发
	    	Logcat.d("learn voice bigen");
	    	mIsStartSpeek = true;
        	if(mVoiceLearningInterface != null) {
        		mVoiceLearningInterface.startRecord();
        	}
        }
	    
        @Override
        public void onEndOfSpeech() {
        	Logcat.d("onEndOfSpeech()");
        	if(mVoiceLearningInterface != null) {
        		mVoiceLearningInterface.stopRecord();
        	}
        	mDetectionAsrTimer.start(1000 * 20);
        }

		@Override
        public void onReadyForSpeech() {
        	Logcat.i(TAG, "onReadyForSpeech");
        }

        @Override
        public void onError(AIError error) {
        	mDetectionAsrTimer.stop();
        	//首先获取出错内容
        	JSONObject errJson = null;
        	String errString = "";
			try {
				errJson = new JSONObject(error.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(errJson.has("error")) {
				try {
					errString = errJson.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				Logcat.d(TAG, "errString: " + errString);
			}
        	Logcat.d("errString:" + errString + " code:" + error.getErrId());

    	    // A non-timeout error rebuilds the pipeline through initManageQuavador, which also
    	    // leaves learning mode.
    	    if(!errString.equals(mContext.getString(R.string.tip_error_no_speak))) {
    	    	reInitVoice();
    	    } else {
    	    	mVoiceLearningInterface.onResult("");
    	    }
        }

		@Override
		public void onInit(int status) {
			Logcat.d("arg0:" + status);
        	if(status == 0) {
        		isAsrReady = true;
        		if(NetworkUtil.isWifiConnected(mContext) && mAsrEngine != null) {
        			mAsrEngine.setNetWorkState("WIFI");
        		}
        		Logcat.d("init finish");
        		if(mVoiceLearningInterface != null) {
        			mVoiceLearningInterface.onInitFinish(true);
        		}
        	} else {
        		if(mVoiceLearningInterface != null) {
        			mVoiceLearningInterface.onInitFinish(false);
        		}
        	}
		}

		@Override
		public void onResults(AIResult results) {
        	mDetectionAsrTimer.stop();
			String nbestString = results.getResultObject().toString();
			if(mVoiceLearningInterface != null) {
				mVoiceLearningInterface.onResult(nbestString);
			}
		}
		/**
         * 当录音音量发生变化时，返回
         */

		@Override
		public void onRmsChanged(float volume) {
			if(mVoiceLearningInterface != null) {
				mVoiceLearningInterface.onVolume(volume);
			}
		}
		

        @Override
        public void onRecorderReleased() {
        	Logcat.d(TAG, "AIASRListenerImpl->onRecorderReleased()");
        }
    };
    
	/**
	 * 开始说话
	 */
	public void startMixRecord() {
		Logcat.i(TAG, "start record");
		mIsStartAsrEngine = true;
		startAsrEngine();
	}
	
	public void startAsrEngine() {
		startAsrEngine(false);
	}
	
	/**
	 * Returns true when the engine is ready and either started or queued behind the wake-up
	 * recorder; false when the gate is closed or the recognizer is missing or not yet initialized.
	 */
	public boolean startAsrEngine(boolean isLearning) {
		boolean isRet = false;
		if(isLearning || mIsStartAsrEngine) {
			Logcat.i("start asr engine");
			boolean isMute = VolumeUtils.getInstance().isMute();
			Logcat.d("isMute:" + isMute);
			if(!isMute) {
				// Saves the mute state before forcing mute for recording; the user's own mute is kept
				// in mIsMuteState by setMuteState, and stopMixRecord restores it after this mute only.
				if(!mIsMuteState) {
					mIsMuteState = isMute;
					VolumeUtils.getInstance().setMute(true);
					mIsRecordMute = true;
				}
			}
			
			Logcat.d("isAsrReady:" + isAsrReady + " mAsrEngine:" + mAsrEngine);
			if(mAsrEngine != null && isAsrReady) {
				mIsStartSpeek = false;
				
        		// While the wake-up recorder is still held, the start is deferred to
        		// onRecorderReleased.
        		if(mIsReleaseWakeUpEngine == true) {
        			mIsNeedStartAsr = false;
        			mAsrEngine.start();
        		} else {
        			mIsNeedStartAsr = true;
        		}
				showEachInfo(mContext.getString(R.string.tip_record_speak) + "...", ProcessAction.INT_TIP);
				isRet = true;
			}
		}
		return isRet;
	}
	
	private void setCurMuteState(boolean isMuteState) {
		VolumeUtils.getInstance().setMute(isMuteState);
	}
	
	/**
	 * Volume is restored only when asked and only after a mute applied by startAsrEngine; the gate
	 * closes either way.
	 */
	public void stopMixRecord(boolean isRestoreVolume) {
		Logcat.d("isRestoreVolume:" + isRestoreVolume);
		if(isRestoreVolume && mIsRecordMute) {
			Logcat.d("mIsMuteState:" + mIsMuteState);
			mIsRecordMute = false;
			setCurMuteState(mIsMuteState);
		}
		mIsStartAsrEngine = false;
		if(mAsrEngine != null) {
			mAsrEngine.stopRecording();
		}
	}	
	
	public void stopMixRecord() {
		Logcat.i(TAG, "stop asr engine");
		stopMixRecord(true);
	}
	
    /**
     * 启动离线唤醒engine
     */
	public void startWakeUpRecord() {
    	Logcat.i(TAG, "start wake up engine:" + mWakeupEngine);
    	if(mWakeupEngine != null) {
    		mIsReleaseWakeUpEngine = false;
        	mWakeupEngine.start();
    	    mWakeupEngine.setStopOnWakeupSuccess(false);
    	}
		mDetectionWakeUpTimer.start(1500);
    }
	
    /**
     * 停止离线唤醒和识别录音
     * @param isRestoreVolume
     */
	public void stopWakeUpRecord(boolean isRestoreVolume) {
		stopWakeUpEngine();
		stopMixRecord(isRestoreVolume);
	}
	
	public void stopWakeUpRecord() {
		Logcat.d("--------->stop wake up record");
		stopWakeUpRecord(true);
	}
	
	public void stopWakeUpEngine() {
		Logcat.i(TAG, "stop wake up engine");
		mDetectionWakeUpTimer.stop();
    	if(mWakeupEngine != null) {
    		mWakeupEngine.stop();
    	}
    }
	
	/**
	 * Ends recognition first, so only the wake-up engine is listening afterwards.
	 */
	public void startWakeUpEngine(boolean isRestoreMute) {
		Logcat.d("--------->start wake up engine");
		stopMixRecord(isRestoreMute);
		startWakeUpRecord();
	}
	
	public void startWakeUpEngine() {
		startWakeUpEngine(true);
	}
	
	/**
	 * 停止唤醒并启动语音合成
	 * @param textSpeeck
	 */
	public void startSpeak(String textSpeeck, boolean isSendUiFlag) {
		Logcat.i(TAG, "text:" + textSpeeck);
		//停止离线唤醒
		stopWakeUpRecord();
		//启动语音合成
		mSpeak.startSpeakContent(textSpeeck, isSendUiFlag);
	}
	
	public void stopSpeak() {
		mSpeak.stopSpeakContent();
	}
	
	public boolean getInitResult() {
		return mInitComplete;
	}
	
	public String getInitError() {
		return mInitErrorString;
	}
	
	public void setForceExit() {
		mForceExit = true;
	}
	
	/**
	 * The new wake-up engine exists as soon as initManageQuavador returns, so listening starts at
	 * once, while the recognizer arrives later through compilation.
	 */
	public void reInitVoice() {
		initManageQuavador();
		startWakeUpRecord();
	}
	
	
	//将netbin文件名源改为当前文件名
	private void moveFile(final String oldPath, final String newPath) {
		new Thread() {
			@Override
			public void run() {
				
				File oldFile = new File (oldPath);
				if(!oldFile.exists()) {
					oldFile = new File(mContext.getFilesDir().getAbsolutePath() + "/" + 
							SampleConstants.ebnfc_res);	
				}
				File newFile = new File(newPath);
				if(newFile.exists()) {
					newFile.delete();
				}
				boolean isSuccess = oldFile.renameTo(newFile);
				Logcat.d("success:" + isSuccess);
				if(isSuccess) {
					Message msg = new Message();
					msg.what = MSG_MOVE_FILE_FINISH;
					//初始化ASR
					mHandler.sendMessage(msg);
				} else {
					//否则重新初始化引擎
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_INIT_MANAGE_QUAVADOR;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Runs the grammar engine setup and learning compilation on the calling thread; the mode flag
	 * makes the recognizer created after the rename use the learning listener.
	 */
	public void initLearningQuavador() {
		mIsVoiceLearningMode = true;
		initCompile();
		compileLearningSource();
	}
	
	/**
	 * Uses the placeholder contact text with empty apps and music and the learning.xbnf grammar.
	 */
	private void startLearningRes() {
		//生成真正需要的识别资源文件
		String testEbnfString = null;
		GrammarHelper gh = new GrammarHelper(mContext);
        String conatcts = mContext.getString(R.string.tip_no_people_speak);
        String apps = "";
        String musics = "";
        testEbnfString = gh.importAssets(conatcts, musics, apps, "learning.xbnf");
        if(testEbnfString != null) {
        	Logcat.i(testEbnfString);
        }
	    //调用setEbnf方法加载语法
		mGrammarEngine.setEbnf(testEbnfString);
		mGrammarEngine.update();
	}

	
}
