/*
 * Wraps a SpeechEngine2 for offline speech recognition. Setters either store resource file names
 * in fields or forward values into two objects: an EngineConfig for engine-wide setup and a
 * LocalAsrParams for per-recognition settings. init builds the resource list and native file paths
 * from the stored names, then hands a callback bridge and the config to the engine, so the
 * file-name setters must run before init. start passes the accumulated params to the engine,
 * feedData and stopRecording act on the running recognition, and cancel or destroy end it. A busy
 * flag is set by start and cleared by cancel, destroy, an error callback or the last result.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.common.LogConfig;
import com.quavador.common.Profiler;
import com.quavador.common.Util;
import com.quavador.config.AsrRecConfig;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.params.LocalAsrParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONObject;

/**
 *  离线识别引擎
 *
 */
public class AILocalASREngine {
	public final static String TAG = AILocalASREngine.class.getName();
	/**
	 * Engine-wide setup handed to initEngine; the constructor tags it with user data "localasr".
	 */
	private EngineConfig engineConfig;
	/**
	 * Receives the absolute net, command-net and res paths built in init, and is passed to the
	 * engine as native options.
	 */
	private AsrRecConfig resourcePaths;
	private SpeechEngine2 speechEngine;
	/**
	 * Per-recognition parameters collected by the setters and passed to the engine on every start.
	 */
	private LocalAsrParams asrParams;
	/**
	 * Package-visible so the callback bridge can clear it; true from start until cancel, destroy,
	 * onError or a result marked last.
	 */
	boolean busy;

	/**
	 * Resource file names, not paths; init joins them onto the resource directory. resBinName and
	 * netBinName must both be non-empty for init to build a resource list.
	 */
	private String resBinName;
	private String netBinName;
	private String cmdNetBinName;
	/**
	 * When true, netBinName is still used for the native net path but is left out of the resource
	 * list passed to setResourceList.
	 */
	private boolean netBinSkipped;
	/**
	 * Same role as netBinSkipped, applied to cmdNetBinName.
	 */
	private boolean cmdNetBinSkipped;
	/**
	 * Passed unchanged to enableProfiling in init, so it only matters when setDBable is called
	 * before init.
	 */
	private String dbable;

	/**
	 * Private so instances come only from the static factories; each instance owns its own config,
	 * params and SpeechEngine2.
	 */
	private AILocalASREngine() {
		engineConfig = new EngineConfig(null, true);
		engineConfig.setUserData("localasr");
		resourcePaths = new AsrRecConfig();
		asrParams = new LocalAsrParams();
		speechEngine = new SpeechEngine2();
	}

	/**
	 * 处理SpeechListener的所有消息
	 */
	final class AsrCallbackBridge implements SpeechListener {
		/**
		 * May be null; every forwarding method checks it before calling.
		 */
		private AIASRListener listener;
		/**
		 * The outer engine, kept so onError and onResults can clear its busy flag.
		 */
		private AILocalASREngine engine;

		public AsrCallbackBridge(AIASRListener listener) {
			this.engine = AILocalASREngine.this;
			this.listener = listener;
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

		/**
		 * Raw audio buffers stop here and never reach the listener.
		 */
		@Override
		public final void onBufferReceived(byte[] buffer) {
		}

		@Override
		public final void onEndOfSpeech() {
			if (listener != null) {
				listener.onEndOfSpeech();
			}
		}

		@Override
		public final void onError(AIError error) {
			// Cleared before the listener runs, so isBusy already reports idle inside onError.
			engine.busy = false;
			if (listener != null) {
				listener.onError(error);
			}
		}

		@Override
		public final void onInit(int status) {
			if (listener != null) {
				listener.onInit(status);
			}
		}

		@Override
		public final void onReadyForSpeech() {
			if (listener != null) {
				listener.onReadyForSpeech();
			}
		}

		@Override
		public final void onResults(AIResult result) {
			// Only the final result ends a recognition; partial results leave busy set.
			if (result.last) {
				engine.busy = false;
			}
			if (listener != null) {
				listener.onResults(result);
			}
		}

		@Override
		public final void onRecorderReleased() {
			if (listener != null) {
				listener.onRecorderReleased();
			}
		}
	}

	/**
	 * Each call returns a new, independent engine; no instance is shared.
	 */
	public static AILocalASREngine createInstance() {
		return new AILocalASREngine();
    }

    @Deprecated
    public static AILocalASREngine getInstance() {
        // Returns a fresh engine on every call, the same as createInstance.
        return new AILocalASREngine();
    }

    public void cancel() {
        // Cleared before the engine call, so isBusy reports idle at once without waiting for a
        // callback.
        busy = false;
        if (speechEngine != null) {
            speechEngine.cancel();
        }
    }

    public void destroy() {
    	busy = false;
    	if (speechEngine != null) {
			speechEngine.release();
		}
    	// The file names and skip flags are forgotten, so a later init on this object logs an
    	// error unless setResBin and setNetBin are called again. Other config and params values
    	// are kept.
    	resBinName = null;
    	netBinName = null;
    	cmdNetBinName = null;
    	netBinSkipped = false;
		cmdNetBinSkipped = false;
    }

    /**
     * 向引擎输入音频数据
     */
    public void feedData(byte[] data) {
    	// Forwards the bytes to the engine; nothing here checks the busy flag.
    	if (speechEngine != null) {
			speechEngine.feed(data);
		}
    }

    /**
     * 引擎使用前必须调用的初始方法。
     * 进行引擎的初始化，加载资源以及 相应的配置参数。
     * @param context             activity
     * @param listener            结果回调监听类
     * @param appKey              jar包接入appKey
     * @param secretKey           appKey对应的加密秘钥
     *
     * listener会回调所有asr交互的对应结果
     */
    public void init(Context context, AIASRListener listener, String appKey, String secretKey) {
    	engineConfig.setContext(context);
    	engineConfig.setAppKey(appKey);
    	engineConfig.setSecretKey(secretKey);
    	// dbable is read here, so setDBable has an effect only if it is called before init.
    	engineConfig.enableProfiling(dbable);
    	//设置资源列表
    	String[] iplist = null;
    	// Both names are required. If either is empty, only an error is logged, and init continues
    	// with a null resource list.
    	if (TextUtils.isEmpty(netBinName) || TextUtils.isEmpty(resBinName))
    	{
            LogConfig.error("QuavaDor Error", "asr res/net bin file name not set!");
    	} else if (!netBinSkipped && !TextUtils.isEmpty(netBinName) &&
                !cmdNetBinSkipped && !TextUtils.isEmpty(cmdNetBinName)) {
            // The list order is net, command net, res. Example: setNetBin("a"), setCmdNetBin("b",
            // true) and setResBin("c") fail this branch because cmdNetBinSkipped is true, and the
            // next branch yields {"a", "c"}.
            iplist = new String[]{netBinName, cmdNetBinName, resBinName};
        } else if (!netBinSkipped && !TextUtils.isEmpty(netBinName)) {
            iplist = new String[]{netBinName, resBinName};
        } else if (!cmdNetBinSkipped && !TextUtils.isEmpty(cmdNetBinName)) {
            // Reached only when the net file is marked skipped, because netBinName is known to be
            // non-empty once the first branch has failed.
            iplist = new String[]{cmdNetBinName, resBinName};
        } else {
            // Both nets are skipped, or the net is skipped and no command net is set: only the res
            // file is listed.
            iplist = new String[]{resBinName};
        }
    	engineConfig.setResourceList(iplist);

    	//设置资源名称，包括一个net和一个res文件
    	if (!TextUtils.isEmpty(netBinName))
    	{
    		// Paths are set even for files marked skipped; the skip flags only affect the resource
    		// list.
    		resourcePaths.setNetBinPath(Util.getResourceDir(context) + File.separator + netBinName);
			// A command-net path is set only when a net path is also set.
			if(!TextUtils.isEmpty(cmdNetBinName)) {
				resourcePaths.setCmdNetBinPath(Util.getResourceDir(context) + File.separator + cmdNetBinName);
			}
    	}
    	//设置资源名称，包括一个net和一个res文件
    	resourcePaths.setResBinPath(Util.getResourceDir(context) + File.separator + resBinName);
    	// Set before initEngine, which receives the config holding these paths.
    	engineConfig.setNativeOptions(resourcePaths);
    	// Each init wraps the listener in a new bridge; the init outcome reaches the listener
    	// through onInit.
    	speechEngine.initEngine(new AsrCallbackBridge(listener), engineConfig);
    }

    /**
     * 引擎当前的状态是否是 处于忙碌状态
     *
     * @return boolean true 引擎忙碌，false 引擎空闲
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * 设置引擎搜索的beam宽度
     *
     * @param beam    beam宽度
     */
    public void setBeam(int beam) {
    	asrParams.setBeam(beam);
    }

    /**
     * 设置cancel阈值
     *
     * @param cancelScore 裁剪剪枝概率阈值
     */
    public void setCancelScore(float cancelScore) {
    	asrParams.setCancelScore(cancelScore);
    }

    /**
     * set command net binary file name
     */
    public void setCmdNetBin(String cmdNetBinFileName) {
		// Defaults to keeping the command net in the resource list.
		setCmdNetBin(cmdNetBinFileName, false);
	}

    /**
     * set command net binary file name
     * @param isRemoved 为true时不加入资源列表
     */
    public void setCmdNetBin(String cmdNetBinFileName, boolean isRemoved) {
        // Only stored here; it takes effect at the next init.
        this.cmdNetBinName = cmdNetBinFileName;
		this.cmdNetBinSkipped = isRemoved;
    }

    /**
     * 设置confirm阈值
     */
    public void setConfirmScore(float confirmScore) {
    	asrParams.setConfirmScore(confirmScore);
    }

    /**
     * 设置语音识别引擎使用的contextID
     * @param contextId 上下文Id
     */
    public void setContextId(String contextId) {
    	asrParams.setContextId(contextId);
    }

    public void setDBable(String dbable) {
		// Read only by init.
		this.dbable = dbable;
	}

    /**
     * 设置asr引擎使用的音频数据
     *
     * @param data    音频数据
     */
    public void setData(byte[] data) {
    	asrParams.setData(data);
    }

    /**
     * 设置设备Id
     * @param deviceId 设备Id
     */
    public void setDeviceId(String deviceId) {
    	asrParams.setDeviceId(deviceId);
    }

    /**
     * 设置设备信息
     */
    public void setDeviceInfo(JSONObject deviceInfo) {
    	asrParams.setDeviceInfo(deviceInfo);
    }

    /**
     * 设置disableComm参数
     */
    public void setDisableComm(boolean comm) {
    	asrParams.setDisableComm(comm);
    }

    /**
     * 设置echo音频路径
     */
    public void setEchoWavePath(String path) {
    	asrParams.setEchoWavePath(path);
    }

    /**
     * 设置语法Id
     * @param recordId  语法Id
     */
    public void setGrammarId(String recordId) {
    	asrParams.setGrammarRecordId(recordId);
    }

    /**
     * 引擎可返回的最终结果的最多个数。
     *
     * @param hyps    结果个数
     */
    public void setHyps(int hyps) {
    	asrParams.setHyps(hyps);
    }

    /**
     * 设置是否模拟速度
     *
     * @param isSimulateSpeed    是否模拟速度
     *
     */
    public void setIsSimulateSpeed(boolean isSimulateSpeed) {
    	asrParams.setSimulateSpeed(isSimulateSpeed);
    }


    /**
     * reset the listener
     * @param listener    listener
     */
    public void setListener(AIASRListener listener) {
    	// Installs a new bridge around the given listener; busy tracking still targets this
    	// engine.
    	speechEngine.setListener(new AsrCallbackBridge(listener));
    }

  /**
   * 	定制lua名称
   */
    public void setLuaResName(String luaResName) {
    	engineConfig.setLuaName(luaResName);
    }

    /**
     * 最大的识别时间
     *
     * @param maxSpeechTimeS    最大识别超时时间
     *
     */
    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
    	asrParams.setMaxSpeechTimeS(maxSpeechTimeS);
    }

    /**
     * 设置识别解析nbest的个数。
     *
     * @param nbest 设置的解析个数
     */
    public void setNBest(int nbest) {
    	asrParams.setNbest(nbest);
    }

    /**
     * set net binary file name
     */
    public void setNetBin(String netBinFileName) {
		// Defaults to keeping the net file in the resource list.
		setNetBin(netBinFileName,false);
	}

    /**
     * set net binary file name
     * @param isRemoved 为true时不加入资源列表
     */
    public void setNetBin(String netBinFileName,boolean isRemoved) {
        // Only stored here; it takes effect at the next init.
        this.netBinName = netBinFileName;
		this.netBinSkipped = isRemoved;
    }



	/**
	 * 	set network state
	 */
	public void setNetWorkState(String netWorkState) {
		if (speechEngine != null) {
			speechEngine.setNetwork(netWorkState);
		}
	}

    /**
     * 设置等待语音激活点的时长。
     *
     * @param noSpeechTimeOut 最大等待时长
     */
    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
    	asrParams.setNoSpeechTimeOut(noSpeechTimeOut);
    }

    /**
     * 设置pauseTime参数
     * @param value  停顿时间
     */
    public void setPauseTime(int value) {
    	// Written to the engine config rather than to the per-start params.
    	engineConfig.setVadPauseTime(value);
    }

    /**
     * 设置识别的RT模式
     * 模式为0时vad超时为100，否则为200
     *
     * @param RTMode    模式
     */
    public void setRTMode(int RTMode) {
    	// Stored as the VAD restart mode; start turns it into a VAD timeout of 100 for mode 0 and
    	// 200 for any other value.
    	asrParams.setVadRestartMode(RTMode);
    }

    /**
     * 设置 引擎的res资源文件名
     * @param resBin  设置的res名称
     */

    public void setResBin(String resBin) {
    	resBinName = resBin;
    }

    /**
     * 设置识别使用的资源名称
     */
    public void setResName(String resName) {
    	asrParams.setResName(resName);
    }

    /**
     * 引擎识别采用16k还是8k
     * @param sampleRate 采样率参数
     */
    public void setSampleRate(AISampleRate sampleRate) {
    	// The rate is written to both the config's VAD settings and the recognition params, so the
    	// two agree.
    	engineConfig.getVad().setSampleRate(sampleRate);
    	asrParams.setSampleRate(sampleRate);
    }

    /**
     * 此方法不做任何处理
     * @param path    保存的路径
     */
    public void setSaveAudioPath(String path) {
    }

    /**
     * 设置slot内容
     * @param slotContent    slot内容
     */
    public void setSlotContent(String[] slotContent) {
    	asrParams.setSlotContent(slotContent);
    }

    /**
     * 设置slot名称
     *
     * @param slotName    slot名称
     */
    public void setSlotName(String[] slotName) {
    	asrParams.setSlotName(slotName);
    }

    public void setTmpDir(String tmpdir) {
    	engineConfig.setTmpdir(tmpdir);
    }

    public void setTmpDirMaxSize(int tmpdirMaxSize) {
    	engineConfig.setTmpdirMaxSize(tmpdirMaxSize);
    }

    /**
     * 设置上报文件的开关
     * @param enable   是否上报
     *
     */
    public void setUploadEnable(boolean enable) {
    	engineConfig.setUploadEnabled(enable);
    }

    public void setUploadInterval(int interval) {
    	engineConfig.setInterval(interval);
    }

    public void setUploadServer(String server) {
    	engineConfig.setUploadServer(server);
    }

    /***
     * 是否使用confDnn
     * @param useConf   是否设置confDNN参数
     */
    public void setUseConf(boolean useConf) {
    	asrParams.setUseConfDnn(useConf);
    }

    /**
     * 是否使用自定义feed音频
     */
    public void setUseCustomFeed(boolean useCustomFeed) {
    	asrParams.setUseCustomFeed(useCustomFeed);
    }

    /**
     * 强制EOS
     */
    public void setUseForceout(boolean useForceout) {
    	asrParams.setUseForceOut(useForceout);
    }

    /**
     * 设置是否使用独立线程
     * @param isInd flag
     */
    public void setUseIndividualThread(boolean isInd) {
    	engineConfig.setVerbose(isInd);
    }

    /**
     * DebugMock simultate, set the flag
     * @param useMock useMock==true 仿真测试
     */
    public void setUseMock(boolean useMock) {
    	asrParams.setUseMock(useMock);
    }

    /**
     * 设置strings的结果输出中带有标注拼音
     *
     * @param usePinyin    use pinyin == true ,返回的识别结果中会携带拼音
     */
    public void setUsePinyin(boolean usePinyin) {
    	asrParams.setUsePinyin(usePinyin);
    }

    /**
     * 设置是否需要基于xbnf的识别
     *
     * @param useXbnfRec    是否是xbnf语法
     *
     */
    public void setUseXbnfRec(boolean useXbnfRec) {
    	asrParams.setUseXbnfRec(useXbnfRec);
    }

    /**
     * 设置账号名称
     *
     * @param userId    设置的账户
     */
    public void setUserId(String userId) {
    	asrParams.setUserId(userId);
    }

    /**
     * 启用vad 来作为语音激活点的判断
     *
     * @param isVad    是否启用vad
     */
    public void setVadEnable(boolean isVad) {
    	engineConfig.setVadEnabled(isVad);
    	// Set in both the engine config and the per-start params.
    	asrParams.setVadEnabled(isVad);
    }

    /**
     * 设置vad资源文件
     *
     * @param text    vad资源名称
     */
    public void setVadResource(String text) {
    	engineConfig.setVadResource(text);
    }

    @Deprecated
    public void setVolEnable(boolean isVol) {
    	asrParams.setVolEnable(isVol);
    }

    /**
     * 开始识别
     */
    public void start() {
    	// Set first, so isBusy reports true as soon as start is called.
    	busy = true;
    	// Recomputed on every start, so a mode change between runs takes effect. Example:
    	// setRTMode(0) gives a timeout of 100; setRTMode(1) or setRTMode(2) gives 200.
    	if (asrParams.getVadRestartMode() == 0) {
    		asrParams.setVadTimeout(100);
    	} else {
    		asrParams.setVadTimeout(200);
    	}
    	if (speechEngine != null) {
    		// Marks the start of a profiling interval just before recognition begins.
    		Profiler.markStart();
			// The same LocalAsrParams object is passed on every start and carries every value set
			// so far.
			speechEngine.start(asrParams);
		}
    }

    /**
     * 提前停止录音
     */
    public void stopRecording() {
    	if (speechEngine != null) {
			// Unlike cancel, this leaves busy set; it is cleared when the last result or an error
			// arrives.
			speechEngine.stop();
		}
    }
}
