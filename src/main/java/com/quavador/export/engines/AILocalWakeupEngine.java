/*
 * Wraps a speech engine for on-device wake-word detection: setters fill three holders before or
 * between runs. Engine-wide settings go into an EngineConfig, file and mode settings into a
 * WakeupConfig, and per-run settings into a LocalWakeupParams. init joins the model file names
 * with the resource directory, hands the config to the recognizer and wires the caller's listener
 * through an adapter. start then runs the recognizer with the params, and stop or destroy end it.
 * The adapter turns JSON results into onWakeup calls.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.config.WakeupConfig;
import com.quavador.params.LocalWakeupParams;
import com.quavador.common.AIConstant;
import com.quavador.common.Util;
import com.quavador.common.LogConfig;
import com.quavador.export.listeners.AILocalWakeupListener;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** 本地唤醒激活
 *
 */
public class AILocalWakeupEngine {

	private static final String TAG = AILocalWakeupEngine.class.getName();

    /**
     * Engine-wide settings; the constructor tags it with user data, and init fills in context,
     * keys, resource list and native options.
     */
    private EngineConfig engineConfig = new EngineConfig(null, false);
    private WakeupConfig wakeupConfig;
    private LocalWakeupParams wakeupParams;

    private SpeechEngine2 recognizer;

    /**
     * Bare file names, not paths; init joins each with the resource directory.
     */
    private String netBin;
    private String resBin;
    /**
     * Only stored here and read by enableProfiling in init, so setDBable must come before init to
     * have any effect.
     */
    private String dbable;

    /**
     * Only builds the holders and the recognizer; nothing reaches the native side until init.
     */
    private AILocalWakeupEngine() {
        engineConfig.setUserData("localWakeup");
        wakeupConfig = new WakeupConfig();
        wakeupParams = new LocalWakeupParams();
        recognizer = new SpeechEngine2();
    }

    /** 
     * 创建实例化对象。
     */
    public static AILocalWakeupEngine createInstance() {
        // Each call yields a separate engine with its own recognizer and settings; nothing is
        // shared between instances.
        return new AILocalWakeupEngine();
    }

    /** 
     * 创建实例化对象。
     */
    @Deprecated
    public static AILocalWakeupEngine getInstance() {
        // Despite the name, this also builds a new engine on every call rather than returning a
        // shared one.
        return new AILocalWakeupEngine();
    }


    /** 
     * 释放资源，在不使用engine后调用此方法来释放本地唤醒引擎的资源。
     */
    public void destroy() {
        // Clears the file names as well, so a later init needs setNetBin and setResBin again;
        // dbable and the other settings stay.
        if (recognizer != null) {
            recognizer.release();
        }
        netBin = null;
        resBin = null;
    }

    /** 
     * 送入外部音频数据。
     */
    public void feedData(byte[] data) {
        // Bytes go straight to the recognizer with no size or format check here.
        if (recognizer != null) {
        	recognizer.feed(data);
        }
    }

    /**
     * 初始化唤醒引擎，需要依赖Android系统上下文、唤醒回调、appKey和secretKey。
     */
    public void init(Context context, AILocalWakeupListener listener, String appKey, String secretKey) {
        // 准备资源
        engineConfig.setContext(context);
        // appKey与secretKey设置
        engineConfig.setAppKey(appKey);
        engineConfig.setSecretKey(secretKey);
        
        // dbable is null unless setDBable ran before this call.
        engineConfig.enableProfiling(dbable);

        // Empty names are only logged; init carries on and still builds the resource list and
        // paths from them.
        if (TextUtils.isEmpty(netBin) || TextUtils.isEmpty(resBin)) {
            LogConfig.d("VoiceKit Error", "res/net file name not set!");
        }
        engineConfig.setResourceList(new String[] { netBin, resBin });
        // Overwrites the raw name that setNetBin stored as the path with the resource-dir path,
        // e.g. dir "/res" and "wake.bin" give "/res/wake.bin".
        wakeupConfig.setNetBinPath(Util.getResourceDir(context) + File.separator + netBin);
        wakeupConfig.setResBinPath(Util.getResourceDir(context) + File.separator + resBin);
        // 更新引擎配置
        engineConfig.setNativeOptions(wakeupConfig);
        // 增加识别监听器
        recognizer.initEngine(new WakeupListenerAdapter(listener), engineConfig);
        // Set after initEngine on the params object, so it reaches the engine on the next start;
        // each init resets any earlier value to 50.
        wakeupParams.setInterval(50);
    }

    /** 
     * 设置调试开关。
     */
    public void setDBable(String dbable) {
    	this.dbable = dbable;
    }

    /** 
     * 高级接口，设置附加数据。
     */
    public void setData(byte[] wakeupData) {
    	wakeupParams.setData(wakeupData);
    }
    
    /**
    * 设置设备ID。
    */
    public void setDeviceId(String deviceId) {
    	wakeupParams.setDeviceId(deviceId);
    }

    /** 
     * 设置echo音频的存储路径。
     */
    public void setEchoWavePath(String path) {
    	wakeupParams.setEchoWavePath(path);
    }

    /** 
     * 设置是否模拟音频数据被处理的速率。
     */
    public void setIsSimulateSpeed(boolean simulateSpeed) {
    	wakeupParams.setSimulateSpeed(simulateSpeed);
    }

    /**
     * 设置监听器，更新监听器可以即设即用。
     * @param listener 识别监听器
     */
    public void setListener(AILocalWakeupListener listener) {
    	// Wraps the listener in a fresh adapter that replaces the one installed by init, so later
    	// callbacks go to the new listener.
    	recognizer.setListener(new WakeupListenerAdapter(listener));
    }

    /**
     * 设置lua资源名称。
     */
    public void setLuaResName(String luaResName) {
    	engineConfig.setLuaName(luaResName);
    }

    /** 
     * 设置录音最大时间限制，单位为秒。
     */
    public void setMaxSpeechTimeS(int maxTime) {
    	wakeupParams.setMaxSpeechTimeS(maxTime);
    }
    
    /**
     * 设置唤醒词模型文件。
     * @param netBin 模型文件
     */
    public void setNetBin(String netBin) {
        // The path stored here holds only until init rebuilds it from the resource directory.
        this.netBin = netBin;
        wakeupConfig.setNetBinPath(netBin);
    }

    /**
     * 设置唤醒词资源文件。
     * @param resBin 资源文件
     */
    public void setResBin(String resBin) {
        this.resBin = resBin;
        wakeupConfig.setResBinPath(resBin);
    }

    /**
     * 设置采样率， 8000 或者 16000
     * @param sampleRate AISampleRate.SAMPLE_RATE_8K 或者 AISampleRate.SAMPLE_RATE_16K
     */
    public void setSampleRate(AISampleRate sampleRate) {
    	// Goes to both the config, which the native side gets at init, and the params, which are
    	// sent on each start.
    	wakeupConfig.setSampleRate(sampleRate);
    	wakeupParams.setSampleRate(sampleRate);
    }

    /** 
     * 保留接口，当前不生效。
     */
    public void setSaveAudioPath(String recordPath) {
    }

    /**
     * 是否在识别到唤醒词后终止录音。
     * @param status true: 识别到唤醒词后自动终止录音；false: 识别到唤醒词后不去终止录音
     */
    public void setStopOnWakeupSuccess(boolean status) {
    	wakeupParams.setStopOnWakeupSuccess(status);
    }
    
    /**
     * 设置临时文件夹用于存放生产的日志或者录音等文件。
     */
    public void setTmpDir(String path) {
    	 engineConfig.setTmpdir(path);
    }

    /**
     * 设置tmp目录大小，生产的日志和录音会在此目录下。
     */
    public void setTmpDirMaxSize(int volume) {
        engineConfig.setTmpdirMaxSize(volume);
    }

    /**
     * 是否上传唤醒过程中的音频与其他数据用于跟踪分析。
     */
    public void setUploadEnable(boolean upload) {
    	engineConfig.setUploadEnabled(upload);
    }

    /** 
     * 如果开启了音频数据上传功能，设置数据上传的周期。
     */
    public void setUploadInterval(int interval) {
    	engineConfig.setInterval(interval);
    }

    /** 
     * 如果开启了音频数据上传功能，设置数据缓存最大值。
     */
    public void setUploadQueueSize(int size) {
    	engineConfig.setQueueSize(size);
    }

    /** 
     *如果开启了音频数据上传功能，设置数据上传的地址。
     */
    public void setUploadServer(String addr) {
    	engineConfig.setUploadServer(addr);
    }

    /** 
     * 设置使用外部数据源开关。
     */
    public void setUseCustomFeed(boolean flag) {
    	wakeupParams.setUseCustomFeed(flag);
    }

    /**
     * 是否开启每个引擎单独一个线程用于调试。
     * @param enable true: 开启每个引擎单独一个线程；false: 不开启，所有引擎使用一个回调线程
     */
    public void setUseIndividualThread(boolean enable) {
    	// EngineConfig's verbose flag gives the engine its own message thread.
    	engineConfig.setVerbose(enable);
    }

    /** 
     * 设置是否使用MOCK方式进行逻辑调测。
     */
    public void setUseMock(boolean b) {
    	wakeupParams.setUseMock(b);
    }

    /**
     * 设置用户id。
     * @param userid 用户ID
     */
    public void setUserId(String userid) {
    	wakeupParams.setUserId(userid);
    }

    /** 
     * 设置音量开关。
     */
    @Deprecated
    public void setVolEnable(boolean volEnable) {
    	wakeupParams.setVolEnable(volEnable);
    }
    
    /**
     * 设置唤醒结果的返回模式。
     */
    public void setWakeupRetMode(int retMode) {
    	wakeupConfig.setWakeupRetMode(retMode);
    }

     /** 
     * 开始一次唤醒引擎的录音。
     */
    public void start() {
        if (recognizer != null) {
        	// The params object is passed on every start, so param setters called between runs
        	// apply to the next run.
        	recognizer.start(wakeupParams);
        }
    }


    /**
     * 停止唤醒引擎。
     */
    public void stop() {
        if (recognizer != null) {
        	// Stopping cancels the recognizer rather than releasing it, so start can be called
        	// again.
        	recognizer.cancel();
        }
    }

    /**
     * Bridges engine callbacks to the public listener; each method checks for a null listener so a
     * missing one just drops events.
     */
    final class WakeupListenerAdapter implements SpeechListener {

    	private AILocalWakeupListener listener;

        public WakeupListenerAdapter(AILocalWakeupListener l) {
            listener = l;
        }

		@Override
		public final void onBeginningOfSpeech() {
			if (listener != null) {
				listener.onBeginningOfSpeech();
			}
			
		}

		@Override
		public final void onRmsChanged(float rmsdB) {
			if (listener != null) {
				listener.onRmsChanged(rmsdB);
			}
			
		}

		@Override
		public final void onInit(int status) {
			if(listener != null) {
				listener.onInit(status);
			}
		}

		@Override
		public final void onError(AIError error) {
			if(listener != null) {
				listener.onError(error);
			}
			
		}

		@Override
		public final void onResults(AIResult results) {
			// Results of any other type are dropped without reaching the listener.
			if(results.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
				
				try {
					// The result object's string form is parsed; missing "recordId" or
					// "wakeupWord" give empty strings and a missing "wakeupValue" gives 0.
					JSONObject json = new JSONObject(results.getResultObject().toString());
					String recordId= json.optString("recordId");
					int wakeupValue = json.optJSONObject("result").optInt("wakeupValue");
					
					String word = json.optJSONObject("result").optString("wakeupWord");
					if(listener != null) {
						listener.onWakeup(recordId, wakeupValue, word, results.isLast());
					}
					
				} catch (JSONException e) {
				
					// A parse failure is only printed, so the listener gets no onWakeup for that
					// result.
					e.printStackTrace();
				}
			
			}
		}

		@Override
		public final void onBufferReceived(byte[] buffer) {
			if (listener != null) {
				listener.onBufferReceived(buffer);
			}
			
		}

		@Override
		public final void onEndOfSpeech() {
			if (listener != null) {
				listener.onEndOfSpeech();
			}
			
		}

		@Override
		public final void onReadyForSpeech() {
			if (listener != null) {
				listener.onReadyForSpeech();
			}
			
		}

		@Override
		public final void onRecorderReleased() {
			if (listener != null) {
				listener.onRecorderReleased();
			}
			
		}


    }
}
