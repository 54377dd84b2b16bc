/*
 * Configures and drives an offline wakeup-plus-recognition SpeechEngine2. Setters store options in
 * core (EngineConfig), in recognizerConfig, or in engineParams, which is passed on each start
 * call; init fills recognizerConfig with wakeupConfig and asrRecConfig. init resolves the four
 * resource names against the resource directory, registers them as the resource list and gives
 * recognizerConfig to core before initializing the engine, so resource and config setters belong
 * before init. WakeupAsrCallback splits JSON results into recognition and wakeup events for the
 * listener.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.AsrRecConfig;
import com.quavador.config.WakeupConfig;
import com.quavador.config.WakeupRecConfig;
import com.quavador.export.listeners.AILocalWakeupASRListener;
import com.quavador.params.LocalWakeupAsrParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线语音识别引擎的主入口，开发者可使用该类创建或销毁一个实例、设置识别相关信息以及其他自定义操作。
 */
public class AILocalWakeupASREngine {
    /**
     * When true, asrNetBin is left out of the resource list, though its resolved path is still set
     * on asrRecConfig.
     */
    private boolean useWakeupNetOnly;

    private EngineConfig core;
    private String dbPath;
    private String asrResBin;
    private String asrNetBin;
    private String wakeupResBin;
    private String wakeupNetBin;

    private WakeupConfig wakeupConfig;
    private WakeupRecConfig recognizerConfig;
    private AsrRecConfig asrRecConfig;

    private LocalWakeupAsrParams engineParams;

    private SpeechEngine2 speechEngine;

    private AILocalWakeupASREngine() {
        core = new EngineConfig(null, true);
        core.setUserData("AILocalWakeupASREngine");
        recognizerConfig = new WakeupRecConfig();
        wakeupConfig = new WakeupConfig();
        asrRecConfig = new AsrRecConfig();
        engineParams = new LocalWakeupAsrParams();
        speechEngine = new SpeechEngine2();
    }

    public static AILocalWakeupASREngine createInstance() {
        return new AILocalWakeupASREngine();
    }

    /**
     * {@link AILocalWakeupASREngine#createInstance()}
     */
    @Deprecated
    public static AILocalWakeupASREngine getInstance() {
        return new AILocalWakeupASREngine();
    }

    /**
     * 销毁AILocalWakeupASREngine实例。
     */
    public void destroy() {
        // Only the resource names and the flag are cleared; config objects and engineParams keep
        // their settings, and the names must be set again before another init.
        if (speechEngine != null) {
            speechEngine.release();
        }
        wakeupNetBin = null;
        wakeupResBin = null;
        asrNetBin = null;
        asrResBin = null;
        useWakeupNetOnly = false;
    }

    /**
     * 在开始识别之前，需要设置相应的回调监听器并进行AILocalWakeupASREngine的初始化创建，该方法用于完成这一工作。
     *
     * @param context  安卓系统的Context，全局上下文
     * @param listener 识别回调监听，通过{@link AILocalWakeupASRListener}参数的相应接口实现语音识别过程中不同状态的监听回调
     * @param appkey   应用appkey
     * @param secret   应用secret
     */
    public void init(Context context, AILocalWakeupASRListener listener,
                     String appkey, String secret) {
        core.setContext(context);
        core.setAppKey(appkey);
        core.setSecretKey(secret);
        core.enableProfiling(dbPath);
        String[] resIpList = null;
        // Missing names are only logged. Init still goes on, and Java string concatenation turns a
        // null name into a path ending in "null".
        if (TextUtils.isEmpty(wakeupNetBin) || TextUtils.isEmpty(wakeupResBin)
                || TextUtils.isEmpty(asrNetBin) || TextUtils.isEmpty(asrResBin)) {
            LogConfig.error("VoiceSdk Error", "res file name not set!");
        }
        // The list order is wakeup net, wakeup res, then optionally ASR net, then ASR res.
        if (useWakeupNetOnly) {
            resIpList = new String[]{wakeupNetBin, wakeupResBin, asrResBin};
        } else {
            resIpList = new String[]{wakeupNetBin, wakeupResBin, asrNetBin, asrResBin};
        }
        core.setResourceList(resIpList);
        // Each native path is <resourceDir>/<name>; for example "wakeup.bin" becomes
        // <resourceDir>/wakeup.bin.
        wakeupConfig.setResBinPath(Util.getResourceDir(context) + File.separator + wakeupResBin);
        wakeupConfig.setNetBinPath(Util.getResourceDir(context) + File.separator + wakeupNetBin);
        asrRecConfig.setNetBinPath(Util.getResourceDir(context) + File.separator + asrNetBin);
        asrRecConfig.setResBinPath(Util.getResourceDir(context) + File.separator + asrResBin);
        // Both sub-configs are attached before setNativeOptions hands recognizerConfig to core.
        recognizerConfig.setWakeupConfig(wakeupConfig);
        recognizerConfig.setAsrRecConfig(asrRecConfig);
        core.setNativeOptions(recognizerConfig);
        /**
         * Java层初始化
         */
        speechEngine.initEngine(new WakeupAsrCallback(listener), core);
        // The interval is set to a fixed 50 on engineParams after the engine is initialized.
        engineParams.setInterval(50);
    }

    /**
     * 设置asr识别网络模型的名称。
     *
     * @param netBin ASR识别网络模型的名称
     */
    public void setASRNetBin(String netBin) {
        asrNetBin = netBin;
    }

    /**
     * 设置asr识别网络模型的名称，以及是否仅使用唤醒网络模型。
     * 启用后资源列表中不包含识别网络模型。
     *
     * @param netBin          ASR识别网络模型的名称
     * @param useWakeupNetOnly 启用仅使用唤醒网络
     */
    public void setASRNetBin(String netBin, boolean useWakeupNetOnly) {
        // The flag only affects the resource list built in the next init.
        asrNetBin = netBin;
        this.useWakeupNetOnly = useWakeupNetOnly;
    }

    /**
     * 设置asr识别资源名称，比如： wwwcn_omz_tri_biphone.bin。
     *
     * @param resBin asr识别资源文件名称
     */
    public void setASRResBin(String resBin) {
        asrResBin = resBin;
    }

    /**
     * 设置一次能接受音频的长度, 单位ms。
     *
     * @param length 音频数据长度，单位ms
     */
    public void setAudioLength(int length) {
        recognizerConfig.setAudioLength(length);
    }

    /**
     * 设置canceld的阈值
     *
     * @param score Canceld值
     */
    public void setCancelScore(float score) {
        engineParams.setCancelScore(score);
    }

    /**
     * 设置云端引擎类型。
     *
     * @param coreType 引擎类型
     */
    public void setCloudCoreType(String coreType) {
        engineParams.setCoreType(coreType);
    }

    /**
     * 设置云端词表，比如:“播放/下一首/上一首”
     *
     * @param keys 云端词表
     */
    public void setCloudKeys(String[] keys) {
        recognizerConfig.setCloudWords(keys);
    }

    /**
     * 设置识别用的云端资源。
     *
     * @param res 识别资源
     */
    public void setCloudRes(String res) {
        engineParams.setResName(res);
    }

    /**
     * 设置confidence的阈值。
     *
     * @param score confidence值
     */
    public void setConfirmScore(float score) {
        engineParams.setConfirmScore(score);
    }

    /**
     * 设置本地唤醒时，是否先终止ASR识别，并立即执行唤醒。
     *
     * @param coverWakeup 本地唤醒时，是否先终止ASR识别进程
     */
    public void setCoverWakeup(boolean coverWakeup) {
        // Stored as 1 or 0 rather than as a boolean.
        recognizerConfig.setCoverWakeup(coverWakeup ? 1 : 0);
    }

    /**
     * 实例化生成DB文件并保存
     *
     * @param savePath DB文件保存路径
     */
    public void setDBable(String savePath) {
        dbPath = savePath;
    }

    /**
     * 设置一路音频数据, 用于使用MockInputStream获取数据时
     *
     * @param data 一路音频数据
     */
    public void setData(byte[] data) {
        engineParams.setData(data);
    }

    /**
     * 设置deviceId
     *
     * @param deviceId 设备id
     */
    public void setDeviceId(String deviceId) {
        engineParams.setDeviceId(deviceId);
    }

    /**
     * 设置在启用回声消除功能时需要提供的参考信号。
     *
     * @param echoWavePath 一个参考wav文件的路径
     */
    public void setEchoWavePath(String echoWavePath) {
        engineParams.setEchoWavePath(echoWavePath);
    }

    /**
     * 标志是否模拟真实语音速度，用于获取数据时。
     *
     * @param isSimulateSpeed Mock语速
     */
    public void setIsSimulateSpeed(boolean isSimulateSpeed) {
        engineParams.setSimulateSpeed(isSimulateSpeed);
    }

    /**
     * 设置lua资源名字，比如en_call.lua
     *
     * @param luaName Lua资源名称
     */
    public void setLuaResName(String luaName) {
        core.setLuaName(luaName);
    }

    /**
     * 设置rec max speech time 单位秒
     *
     * @param maxSpeechTimeS 秒
     */
    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        engineParams.setMaxSpeechTimeS(maxSpeechTimeS);
    }

    /**
     * 设置Nbest
     *
     * @param nBest Nbest值
     */
    public void setNBest(int nBest) {
        engineParams.setNbest(nBest);
    }

    /**
     * 设置命令词
     */
    public void setNactiveKeys(String[] keys) {
        recognizerConfig.setNativeWords(keys);
    }

    /**
     * 设置禁用词
     */
    public void setNoneKeys(String[] keys) {
        recognizerConfig.setNoneWords(keys);
    }

    /**
     * 设置在录音时停顿多久后自动停止录音
     *
     * @param pauseInterval 停顿时间
     */
    public void setPauseInterval(int pauseInterval) {
        engineParams.setPauseInterval(pauseInterval);
    }

    /**
     * 静音超过一定阈值, 就会停止录音。
     *
     * @param second Pause Time
     */
    public void setPauseTime(int second) {
        // This goes on core, which init hands to the engine, unlike the engineParams options.
        core.setVadPauseTime(second);
    }

    /**
     * 设置VAD模式。
     *
     * @param rtMode 模式
     */
    public void setRTMode(int rtMode) {
        engineParams.setVadMode(rtMode);
    }

    /**
     * 设置音频的采样频率。
     *
     * @param sampleRate 采样频率
     */
    public void setSampleRate(AISampleRate sampleRate) {
        // The rate is written to both wakeupConfig and engineParams.
        wakeupConfig.setSampleRate(sampleRate);
        engineParams.setSampleRate(sampleRate);
    }

    /**
     * 设置云端服务器地址。例：http://ip:port
     *
     * @param server cloud Server
     */
    public void setServer(String server) {
        recognizerConfig.setServer(server);
    }

    /**
     * 是否允许上传音频
     *
     * @param enable 是否允许上传
     */
    public void setUploadEnable(boolean enable) {
        recognizerConfig.setUploadEnable(enable);
    }

    /**
     * 设置UseConf
     *
     * @param useConf 是否使用置信度分数
     */
    public void setUseConf(boolean useConf) {
        engineParams.setUseConfDnn(useConf);
    }

    /**
     * 设置是否使用Forceout。
     *
     * @param useForceout 是否使用Forceout
     */
    public void setUseForceout(boolean useForceout) {
        engineParams.setUseForceout(useForceout);
    }

    /**
     * 是否启用独立线程
     *
     * @param enable 是否启用独立线程
     */
    public void setUseIndividualThread(boolean enable) {
        core.setVerbose(enable);
    }

    /**
     * 设置是否mock模拟，此选项用于调试目的。
     *
     * @param useMockData 是否启用mock
     */
    public void setUseMock(boolean useMockData) {
        engineParams.setUseMock(useMockData);
    }

    /**
     * 设置是否开启拼音级结果。
     *
     * @param usePinyin 是否使用拼音级结果
     */
    public void setUsePinyin(boolean usePinyin) {
        engineParams.setUsePinyin(usePinyin);
    }

    /**
     * 设置是否使用语法文件。
     *
     * @param useXbnfRec 是否使用语法文件
     */
    public void setUseXbnfRec(boolean useXbnfRec) {
        engineParams.setUseXbnfRec(useXbnfRec);
    }

    /**
     * 设置用户id
     *
     * @param userId 设置用户id
     */
    public void setUserId(String userId) {
        engineParams.setUserId(userId);
    }

    /**
     * 设置vad资源名称，比如：common.europe.0.1.0.bin
     *
     * @param vadRes VAD资源名称
     */
    public void setVadResource(String vadRes) {
        core.setVadResource(vadRes);
    }

    /**
     * 启用/禁用音量返回
     */
    @Deprecated
    public void setVolEnable(boolean enable) {
        engineParams.setVolEnable(enable);
    }

    /**
     * 设置唤醒神经网络模型名
     *
     * @param wakeupNetBin 唤醒神经网络模型名
     */
    public void setWakeupNetBin(String wakeupNetBin) {
        this.wakeupNetBin = wakeupNetBin;
    }

    /**
     * 设置唤醒模型词包名
     *
     * @param wakeupResBin 唤醒模型词包名
     */
    public void setWakeupResBin(String wakeupResBin) {
        this.wakeupResBin = wakeupResBin;
    }

    /**
     * 开始识别拾音，识别结果通过{@link AILocalWakeupASRListener}回调处理
     */
    public void start() {
        if (speechEngine != null) {
            speechEngine.start(engineParams);
        }
    }

    /**
     * 停止识别或拾音。
     */
    public void stop() {
        if (speechEngine != null) {
            // Stopping calls cancel on the engine.
            speechEngine.cancel();
        }
    }

    /**
     * Forwards each engine event to the listener given to init, null-checking it each time; only
     * onResults transforms data.
     */
    final class WakeupAsrCallback implements SpeechListener {
        private AILocalWakeupASRListener listener;

        public WakeupAsrCallback(AILocalWakeupASRListener listener) {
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

        @Override
        public final void onInit(int status) {
            if (listener != null) {
                listener.onInit(status);
            }
        }

        @Override
        public final void onError(AIError error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        /**
         * Only JSON results are handled. A "result" object containing "rec" or "input" is a
         * recognition result and is passed on whole. Any other "result" object is read as a
         * wakeup: recordId from the top level, wakeupValue and wakeupWord from result, defaulting
         * to 0 and "" when absent. Example:
         * {"recordId":"r1","result":{"wakeupWord":"hi","wakeupValue":1}} gives onWakeup("r1", 1,
         * "hi", isLast). Without "result", nothing is reported.
         */
        @Override
        public final void onResults(AIResult results) {
            if (results.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                try {
                    JSONObject object = new JSONObject(results.getResultObject().toString());
                    JSONObject resultObject = object.optJSONObject("result");
                    if (resultObject != null) {
                        if (resultObject.has("rec") || resultObject.has("input")) {
                            if (listener != null) {
                                listener.onAsrResult(results);
                            }
                        } else {
                            String recordId = object.optString("recordId");
                            int wakeupValue = resultObject.optInt("wakeupValue");
                            String wakeupWord = resultObject.optString("wakeupWord");
                            if (listener != null) {
                                listener.onWakeup(recordId, wakeupValue, wakeupWord, results.isLast());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is printed and the result is dropped, so the listener gets no
                    // call.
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
