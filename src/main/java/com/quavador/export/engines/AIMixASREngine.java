/*
 * Wraps a speech engine that runs local and cloud recognition together and reports merged results.
 * Setters fill two EngineConfigs, one for local and one for cloud, and two per-run params objects.
 * Some settings go straight into the recognizer: thresholds, domain lists, merge rule and
 * preference flags. init picks which local model files to load from the stored names and replace
 * flags, sets their paths and starts the recognizer with both configs. start sends both params
 * objects. The busy flag is set by start and cleared by cancel, destroy, an error, or the last
 * result, which the listener adapter watches.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.IMergeRule;
import com.quavador.EngineConfig;
import com.quavador.config.AsrRecConfig;
import com.quavador.params.CloudDialogParams;
import com.quavador.params.LocalAsrParams;
import com.quavador.common.Util;
import com.quavador.common.LogConfig;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.speech.SpeechEngine;
import com.quavador.speech.SpeechListener;

import java.io.File;

/** 混合识别引擎。混合识别结果在onResults中返回。
 *
 */
public class AIMixASREngine {

	public final static String TAG = AIMixASREngine.class.getName();
	
    /**
     * Both configs are created with the same constructor arguments; localConfig drives local
     * recognition and cloudConfig drives cloud recognition, and both are passed to the recognizer
     * in init.
     */
    private EngineConfig localConfig = new EngineConfig(null, true);
    private EngineConfig cloudConfig = new EngineConfig(null, true);
    /**
     * Per-run settings; start passes cloudParams and localParams to the recognizer each time, so
     * changes between runs apply to the next one.
     */
    private CloudDialogParams cloudParams = new CloudDialogParams();
    private LocalAsrParams localParams = new LocalAsrParams();

    private SpeechEngine recognizer;

	/**
	 * Package-private so the inner adapter can clear it through its engine reference when an error
	 * or the last result arrives.
	 */
	boolean busy;
	private String netBin;
	private String cmdNetBin;
	private String resBin;
	private String dbable;
	/**
	 * When a flag is true, init leaves the matching model name out of the local resource list, yet
	 * still sets that file's path.
	 */
	private boolean netBinFlag;
	private boolean cmdNetBinFlag;

    /**
     * The configs and params come from field initializers; only the recognizer is built here.
     */
    private AIMixASREngine() {
    	recognizer = new SpeechEngine();
    }

    /** 
     * 创建实例化对象。
     */
    public static AIMixASREngine createInstance() {
        return new AIMixASREngine();
    }
    
    /** 
     * 创建实例化对象。
     */
    @Deprecated
    public static AIMixASREngine getInstance() {
        return new AIMixASREngine();
    }

    /** 
     * 取消本次混合识别
     */
    public void cancel() {
    	// Cleared before cancelling, so isBusy reads false even if the cancel call does not
    	// finish.
    	busy = false;
    	if(recognizer != null) {
    		recognizer.cancel();
    	}
    }

    /** 
     * 释放资源，在不使用engine后调用此方法来释放混合识别的资源。
     */
    public void destroy() {
    	// Names and replace flags are reset, so init after destroy needs the model files set
    	// again; dbable and other settings stay.
    	busy = false;
    	if (recognizer != null) {
            recognizer.release();
        }
        netBin = null;
        cmdNetBin = null;
        resBin = null;
        netBinFlag = false;
        cmdNetBinFlag = false;
    }

    /** 
     * 送入外部音频数据。
     */
    public void feedData(byte[] data) {
        if (recognizer != null) {
        	recognizer.feedAudio(data);
        }
    }

    /**
     * 获取引擎信息。
     */
    public String getInfo(int keyWord) {
    	// Passes the key straight to the recognizer's getOption, with no null check on the
    	// recognizer.
    	return recognizer.getOption(keyWord);
    }

    /**
     * 初始化混合识别引擎，需要依赖Android系统上下文、识别回调、appKey和secretKey。
     */
    public void init(Context ctx, AIASRListener listener, String appKey, String secretKey) {
        // 服务端资源准备
        cloudConfig.setContext(ctx);
        // appKey与secretKey设置
        cloudConfig.setAppKey(appKey);
        cloudConfig.setSecretKey(secretKey);

        // dbable is read here and for the local config below, so setDBable must precede init.
        cloudConfig.enableProfiling(dbable);

        // The built-in server list is used only when none was set, so setServer before init wins
        // over it.
        if (TextUtils.isEmpty(cloudConfig.getCloudServer())) {
        	cloudConfig.setCloudServer("ws://cloud-asr.example:1028,ws://cloud-asr.example:80");
        }

        // 准备资源
        localConfig.setContext(ctx);
        // appKey与secretKey设置
        localConfig.setAppKey(appKey);
        localConfig.setSecretKey(secretKey);
        localConfig.enableProfiling(dbable);

        // 将引擎的资源加入engine中
        String[] nets = null;
        // When either required name is missing, nets stays null and setResourceList receives null.
        if (TextUtils.isEmpty(netBin) || TextUtils.isEmpty(resBin)) {
            LogConfig.d("VoiceKit Error", "asr res/net bin file name not set!");
        } else {
            // Worked cases: netBinFlag true and cmdNetBin empty give {resBin}; netBinFlag true and
            // cmdNetBin "c.bin" unflagged give {"c.bin", resBin}; neither flagged gives {netBin,
            // cmdNetBin, resBin}.
            if ((netBinFlag || TextUtils.isEmpty(netBin)) && (cmdNetBinFlag || TextUtils.isEmpty(cmdNetBin))) {
                nets = new String[] { resBin };
            } else if (netBinFlag || TextUtils.isEmpty(netBin)) {
                nets = new String[] { cmdNetBin, resBin };
            } else if (cmdNetBinFlag || TextUtils.isEmpty(cmdNetBin)) {
                nets = new String[] { netBin, resBin };
            } else {
                nets = new String[] { netBin, cmdNetBin, resBin };
            }
        }
        localConfig.setResourceList(nets);

        // A new native config is built on every init, so paths from an earlier init are not
        // carried over.
        AsrRecConfig asrRecConfig = new AsrRecConfig();
        if (!TextUtils.isEmpty(netBin)) {
            asrRecConfig.setNetBinPath(Util.getResourceDir(ctx) + File.separator+ netBin);

            // The command model path is set only when netBin is also set; a cmdNetBin with no
            // netBin gets no path here.
            if (!TextUtils.isEmpty(cmdNetBin)) {
                asrRecConfig.setCmdNetBinPath(Util.getResourceDir(ctx) + File.separator + cmdNetBin);
            }
        }
        // The resource path is joined unconditionally, even when resBin was empty and only logged
        // above.
        asrRecConfig.setResBinPath(Util.getResourceDir(ctx) + File.separator + resBin);
        // 更新引擎配置
        localConfig.setNativeOptions(asrRecConfig);

        // Both configs go to the recognizer at once; settings changed on them after this call are
        // not re-sent here.
        recognizer.init(new ASRListenerAdapter(listener), localConfig, cloudConfig);
    }

    /** 
     * 判断识别引擎是否繁忙。
     */
    public boolean isBusy() {
    	return busy;
    }

    /**
     * 映射本地域和云端域。
     * @param cloudDomain 云端域
     * @param localDomain 本地域
     */
    public void putCloudLocalDomainMap(String cloudDomain, String localDomain) {
    	recognizer.mapDomain(cloudDomain, localDomain);
    }


    /** 
     * 设置置信度上阈值。<br>
     */
    public void setAthThreshold(float hTh) {
    	// The upper threshold becomes the recognizer's local confidence threshold.
    	recognizer.setLocalConfidenceThreshold(hTh);
    }

    /** 
     * 设置本地引擎不擅长的领域。<br>
     */
    public void setCloudNotGoodAtDomains(String[] domains) {
    	recognizer.setIgnoredDomains(domains);
    }

    /**
     * 是否开启云端语音端点检测ＶＡＤ，true开启，false关闭
     */
    public void setCloudVadEnable(boolean flag) {
    	// Cloud VAD is set on both the cloud config used at init and the cloud params sent on each
    	// start.
    	cloudConfig.setVadEnabled(flag);
    	cloudParams.setVadEnabled(flag);
    }

    /** 
     * 设置命令词模型资源。<br>
     */
    public void setCmdNetBin(String cmdNetBin) {
    	// Defaults the replace flag to false, so the command model is kept in the resource list.
    	setCmdNetBin(cmdNetBin,false);
    }

    /** 
     * 设置命令词模型资源。<br>
     * cmdNetBinReplace: 是否替换。<br>
     */
    public void setCmdNetBin(String cmdNetBin, boolean cmdNetBinReplace) {
        this.cmdNetBin = cmdNetBin;
        this.cmdNetBinFlag = cmdNetBinReplace;
    }

    /**
     * 设置本地识别使用的上下文ID。<br>
     */
    public void setContextId(String grammarRecordId) {
    	localParams.setContextId(grammarRecordId);
    }
    /** 
     * 设置调试开关。
     */
    public void setDBable(String dbable) {
    	this.dbable = dbable;
    }

    /** 
     * 高级接口，设置附加数据。<br>
     */
    public void setData(byte[] data) {
    	localParams.setData(data);
    }
    /**
     *设置服务端备用ip 地址
     */
    public void setDefaultIp(String ip[][]) {
    	// Backup addresses go to the cloud config only.
    	cloudConfig.setDefaultIp(ip);
    }

    /**
    * 设置设备ID。
    */
    public void setDeviceId(String deviceId) {
    	// The same device ID goes to both sides so local and cloud requests carry it.
    	localParams.setDeviceId(deviceId);
    	cloudParams.setDeviceId(deviceId);
    }

    /** 
     * 设置对话领域。<br>
     */
    public void setDlgDomain(String dlgDomain) {
    	cloudParams.setDlgDomain(dlgDomain);
    }

    /** 
     * 设置云端识别的领域。<br>
     */
    public void setDomain(String domain) {
    	cloudParams.setDomain(domain);
    }

    /** 
     * 设置echo音频的存储路径。<br>
     */
    public void setEchoWavePath(String echoWavePath) {
    	localParams.setEchoWavePath(echoWavePath);
    }

    /**
     * 设置语法ID。<br>
     */
    public void setGrammarId(String grammarRecordId) {
    	localParams.setGrammarRecordId(grammarRecordId);
    }

    /** 
     * 设置服务端传输超时时间。
     * param timeout 超时时长
     */
    public void setHttpTransferTimeout(int timeout) {
    	cloudConfig.setServerTimeout(timeout);
    }

    /** 
     * 设置是否云端优先。<br>
     */
    public void setIsPreferCloud(boolean preferCloud) {
    	// Sets the recognizer's cloud-preferred flag; setIsRelyOnLocalConf below sets the separate
    	// local-preferred flag.
    	recognizer.setCloudPreferred(preferCloud);
    }

    /**
     * 设置是否本地识别优先。
     * @param locPre true: 本地识别优先，false: 云端优先
     */
    public void setIsRelyOnLocalConf(boolean locPre) {
    	recognizer.setLocalPreferred(locPre);
    }

    /** 
     * 设置是否模拟音频数据被处理的速率。<br>
     */
    public void setIsSimulateSpeed(boolean enableSim) {
    	localParams.setSimulateSpeed(enableSim);
    }

    /**
     * 设置监听器，更新监听器可以即设即用。
     * @param listener 识别结果监听器
     */
    public void setListener(AIASRListener listener) {
    	// The new adapter replaces the one from init and keeps the busy tracking, since every
    	// adapter clears the same engine's flag.
    	recognizer.setListener(new ASRListenerAdapter(listener));
    }

    /** 
     * 设置本地引擎擅长的领域。<br>
     */
    public void setLocalBetterDomains(String[] domains) {
    	recognizer.setStrongDomains(domains);
    }

    /** 
     * 设置置信度下阈值。<br>
     */
    public void setLthThreshold(float lTh) {
    	// The lower threshold becomes the recognizer's weak-confidence threshold, paired with the
    	// upper one from setAthThreshold.
    	recognizer.setWeakConfidenceThreshold(lTh);
    }

    /** 
     * 设置lua资源名称。
     */
    public void setLuaResName(String luaResName) {
    	// The Lua resource name is copied to both configs.
    	cloudConfig.setLuaName(luaResName);
    	localConfig.setLuaName(luaResName);
    }

    /**
     * 设置录音最大时间，单位为秒。
     */
    public void setMaxSpeechTimeS(int maxTime) {
    	localParams.setMaxSpeechTimeS(maxTime);
    }

    /**
     * 设置识别结果合并规则。<br>
     *
     */
    public void setMergeRule(IMergeRule rule) {
    	recognizer.setMergeRule(rule);
    }

    /**
     * 设置nbest参数<br>
     */
    public void setNBest(int iNbest) {
    	localParams.setNbest(iNbest);
    	cloudParams.setNbest(iNbest);
    }

    /**
     * 设置识别资源。<br>
     */
    public void setNetBin(String netBin) {
        // Defaults the replace flag to false, so netBin stays in the resource list.
        setNetBin(netBin, false);
    }

    /**
     * 设置识别资源。<br>
     * 是否替换默认识别设置，默认是假。
     */
    public void setNetBin(String netBin, boolean netBinReplace) {
        // Only stored; the path and resource list are derived at init, so this must come before
        // init.
        this.netBin = netBin;
        this.netBinFlag = netBinReplace;
    }
    /**
     * 设置网络状态。<br>
     */
    public void setNetWorkState(String state) {
    	if(recognizer != null) {
    		recognizer.setNetworkState(state);
    	}
    }

    /** 
     * 设置本地引擎的识别等待超时时间。<br>
     */
    public void setNoSpeechTimeOut(int noSpeechTimeout) {
    	localParams.setNoSpeechTimeOut(noSpeechTimeout);
    }

    /** 
     * 设置停顿时间。<br>
     */
    public void setPauseTime(int time) {
    	// One pause time goes to the VAD of both configs.
    	localConfig.setVadPauseTime(time);
    	cloudConfig.setVadPauseTime(time);
    }

    /** 
     * 设置云端RT模式。<br>
     */
    public void setRTMode(int rt) {
    	cloudParams.setVadRestartMode(rt);
    }

    /**
     * 设置识别使用的资源。<br>
     */
    public void setRes(String res) {
    	// The same resource name is sent on both the local and the cloud params.
    	localParams.setRes(res);
    	cloudParams.setRes(res);
    }
    /**
     * 设置识别资源。<br>
     */
    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    /** 
     * 设置采样率，目前支持8000和16000，单位Hz。<br>
     */
    public void setSampleRate(AISampleRate sampleRate) {
    	// Only the local VAD and local params get the rate; the cloud side is not changed here.
    	localConfig.getVad().setSampleRate(sampleRate);
    	localParams.setSampleRate(sampleRate);
    }

    /** 
     * 保留接口，当前不生效。<br>
     */
    public void setSaveAudioPath(String path) {
    }

    /** 
     * 设置服务端地址。
     */
    public void setServer(String ip) {
    	// After init, this changes the cloud config object directly rather than going through
    	// init's default check.
    	cloudConfig.setCloudServer(ip);
    }

    /**
     * 设置临时文件夹用于存放生产的日志或者录音等文件。
     */
    public void setTmpDir(String tmpdir) {
    	localConfig.setTmpdir(tmpdir);
    	cloudConfig.setTmpdir(tmpdir);
    }

    /**
     * 设置tmp目录大小，生产的日志和录音会在此目录下。
     */
    public void setTmpDirMaxSize(int volume) {
    	localConfig.setTmpdirMaxSize(volume);
    	cloudConfig.setTmpdirMaxSize(volume);
    }

    /**
     * 识别过程中是否实时上传语音数据和事件给服务端， true: 打开
     */
    public void setUploadEnable(boolean uploadData) {
    	// Upload settings here and below are mirrored to both configs so local and cloud behave
    	// the same.
    	localConfig.setUploadEnabled(uploadData);
    	cloudConfig.setUploadEnabled(uploadData);
    }

    /**
     * 设置上传周期， 每次数据上传的时间间隔
     * @param duration 间隔时长
     */
    public void setUploadInterval(int duration) {
    	localConfig.setInterval(duration);
    	cloudConfig.setInterval(duration);
    }

    /**
     * 设置实时上传语音数据和事件给服务端的地址
     * @param dataCollectServer url地址
     */
    public void setUploadServer(String dataCollectServer) {
    	localConfig.setUploadServer(dataCollectServer);
    	cloudConfig.setUploadServer(dataCollectServer);
    }

    /** 
     * 设置是否使用云端识别。<br>
     */
    public void setUseCloud(boolean cloud) {
    	// Goes straight to the recognizer, so it can change between runs without a new init.
    	recognizer.setCloudEnabled(cloud);
    }

    /**
     * 设置是否使用conf置信dnn。
     *
     */
    public void setUseConf(boolean useConf) {
    	localParams.setUseConfDnn(useConf);
    }

    /**
     * 设置使用外部数据源开关。
     */
    public void setUseCustomFeed(boolean customeFeed) {
    	localParams.setUseCustomFeed(customeFeed);
    }
    /**
     * 设置是否使用forceout。<br>
     *
     */
    public void setUseForceout(boolean forceout) {
    	localParams.setUseForceOut(forceout);
    }

    /**
     * 设置是否开启每个引擎单独一个线程用于调试。
     * @param b true: 开启每个引擎单独一个线程；false: 不开启，所有引擎使用一个回调线程
     */
    public void setUseIndividualThread(boolean b) {
        // Only the local config's verbose flag (its own message thread) is read.
        localConfig.setVerbose(b);
    }

    /** 
     * 设置是否使用MOCK方式进行逻辑调测。
     */
    public void setUseMock(boolean b) {
    	localParams.setUseMock(b);
    }

    /**
     * 是否使用拼音。
     * @param usePinYin false：不使用; true:使用。
     */
    public void setUsePinyin(boolean usePinYin) {
    	localParams.setUsePinyin(usePinYin);
    }

    /**
     * 是否使用XBNF语法识别，true打开，false关闭。
     */
    public void setUseXbnfRec(boolean useSpeedUp) {
    	localParams.setUseXbnfRec(useSpeedUp);
    }

    /**
     * 设置用户ID。
     * @param userId ID数值
     */
    public void setUserId(String userId) {
        localParams.setUserId(userId);
        cloudParams.setUserId(userId);
    }

    /**
     * 是否开启本地VAD，true开启，false关闭
     */
    public void setVadEnable(boolean enable) {
    	localConfig.setVadEnabled(enable);
    	localParams.setVadEnabled(enable);
    }

    /**
     * 可选，设置vad的资源文件。
     */
    public void setVadResource(String vadResource) {
    	localConfig.setVadResource(vadResource);
    	cloudConfig.setVadResource(vadResource);
    }

    /** 
     * 设置云端版本号。<br>
     */
    public void setVersion(String version) {
    	cloudParams.setVersion(version);
    }

    /** 
     * 设置音量开关。<br>
     */
    @Deprecated
    public void setVolEnable(boolean volEnable) {
    	localParams.setVolEnable(volEnable);
    }

    /** 
     * 设置等待云端返回结果的超时时间。<br>
     */
    public void setWaitCloudTimeout(long waitCloudTimeout) {
    	 // The cloud wait timeout is held by the recognizer, not by either config.
    	 recognizer.setCloudTimeout(waitCloudTimeout);
    }

    /** 
     * 开始一次混合识别。
     */
    public void start() {
        // Busy is set before the null check and stays true until cancel, destroy, an error or a
        // last result clears it.
        busy = true;
        if (recognizer != null) {
        	recognizer.start(localParams, cloudParams);
        }
    }

    /**
     * 手动停止录音。
     */
    public void stopRecording() {
        if (recognizer != null) {
        	// Stops recording only; busy stays true until the final result or an error arrives.
        	recognizer.stop();
        }
    }

    /**
     * Forwards engine callbacks to the public listener and keeps the outer busy flag in step with
     * the run's end.
     */
    final class ASRListenerAdapter implements SpeechListener {

    	private AIASRListener listener;
    	/**
    	 * Explicit handle on the owning engine so the callbacks can clear its busy flag.
    	 */
    	private AIMixASREngine engine = AIMixASREngine.this;

        public ASRListenerAdapter(AIASRListener l) {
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
			// Any error ends the run, so busy is cleared before the listener is told.
			engine.busy = false;
			if(listener != null) {
				listener.onError(error);
			}
			
		}

		@Override
		public final void onResults(AIResult results) {
			// Only the final result ends the run; partial results leave busy set.
			if (results.last) {
				engine.busy = false;
			}
			if (listener != null) {
				listener.onResults(results);
			}
			
		}

		/**
		 * Audio buffers are not passed on to the listener.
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
