package com.quavador.speech;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.IMergeRule;
import com.quavador.JsonUtils;
import com.quavador.SerialNumberCleaner;
import com.quavador.audio.AudioCallback;
import com.quavador.audio.AudioRecorder;
import com.quavador.audio.AudioSource;
import com.quavador.audio.PcmFeeder;
import com.quavador.common.AIConstant;
import com.quavador.common.AITimer;
import com.quavador.common.JSONResultParser;
import com.quavador.common.LogConfig;
import com.quavador.common.SharedThread;
import com.quavador.common.Util;
import com.quavador.common.WavFileWriter;
import com.quavador.vad.VadListener;
import com.quavador.vad.VadMessageParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The SpeechEngine class runs a local and a cloud QuavaDor engine side by side and merges their results.
 * <p>
 *     To use SpeechEngine, utilize {@code EngineConfig} and {@code SpeechRequestParams} to organize your preferences, then give the configuration as well as a {@code SpeechListener} instance to {@code SpeechEngine}, all events related to SpeechEngine will be dispatched to {@code SpeechListener}.
 *     You can manipulate SpeechEngine in the methods listed below:
 * </p><p>
 *    {@code setListener, init, start, stop, setMergeRule, setCloudEnabled, setStrongDomains, setIgnoredDomains, setCloudPreferred, setWeakConfidenceThreshold, setCloudTimeout, setLocalPreferred, setLocalConfidenceThreshold, cancel}
 * </p><p>
 *     Once STATE.STATE_RUNNING reached, caller can set behaviour in the method below:
 * </p><p>
 *    {@code feedAudio}
 * </p><p>
 *    Calling {@code stop} or {@code cancel} before reaching STATE.STATE_RUNNING are not allowed, you may meet invalid state errors.
 * </p>
 */
public class SpeechEngine implements AIEngine.aiengine_callback
        , AudioCallback, VadListener {
    static final String TAG = SpeechEngine.class.getSimpleName();
    /**
     * Cloud engine
     */
    AIEngine cloudEngine = null;
    /**
     * Cloud config
     */
    EngineConfig cloudConfig = null;
    /**
     * cloud request param
     */
    SpeechRequestParams cloudParams = null;
    /**
     * Local engine
     */
    AIEngine localEngine = null;
    /**
     * Local config
     */
    EngineConfig localConfig = null;
    /**
     * main engine param
     */
    SpeechRequestParams mainParams = null;
    /**
     * audio source
     */
    AudioSource recorder = null;
    /**
     * message filter
     */
    private VadMessageParser cloudFilter = null;
    /**
     * Events Listener
     */
    SpeechListener listener = null;
    /**
     * Android context
     */
    Context context = null;
    /**
     * Event Handler
     */
    Handler engineHandler = null;
    /**
     * UI Thread handler
     */
    private Handler uiHandler = null;
    /**
     * Result merge strategy
     */
    IMergeRule mergeRule = null;
    /**
     * Control if cloud engine is enabled.
     */
    boolean cloudEnabled = true;
    /**
     * Marks that the cloud engine has failed.
     */
    boolean cloudFailed = false;
    /**
     * Control if local prefer mode is enabled.
     */
    boolean localPreferred = false;
    /**
     * Control if cloud prefer mode is enabled.
     */
    boolean cloudPreferred = false;
    /**
     * Cloud result.
     */
    AIResult cloudResult = null;
    /**
     * Local result.
     */
    AIResult localResult = null;
    /**
     * Cloud result parser.
     */
    JSONResultParser cloudParser = null;
    /**
     * Local result parser.
     */
    JSONResultParser localParser = null;

    float localConfidenceThreshold = 0.6f;
    float weakConfidenceThreshold = 0.4f;
    long cloudTimeout = 1000;
    /**
     * engine handle -> record id
     */
    Map<Long, String> recordIds = new HashMap<Long, String>();
    long sessionId;
    /**
     * Id of the recording whose recorder stopped last; its release event carries it.
     */
    volatile long stoppedSessionId;
    /**
     * engine event looper
     */
    Looper engineLooper;
    /**
     * engineState
     */
    EngineState state = EngineState.STATE_IDLE;
    private String[] strongDomains = new String[0];// strong(topic) domain
    String[] ignoredDomains = new String[0];//domains not allowed to be output
    Map<String, String> domainMap = new HashMap<String, String>();
    /**
     * wav writer
     */
    WavFileWriter wavWriter;
    NoSpeechTimeoutTask noSpeechTimer = null;
    CloudTimeoutTask cloudTimer = null;

    /**
     * The Enum EngineState.
     */
    public enum EngineState {
        /**
         * state idle.
         */
        STATE_IDLE,
        /**
         * state newed.
         */
        STATE_NEWED,
        /**
         * state running.
         */
        STATE_RUNNING,
        /**
         * state stopped.
         */
        STATE_STOPPED,
        /**
         * state error.
         */
        STATE_ERROR
    }

    /**
     * The Enum EngineEvent.
     */
    public enum EngineEvent {
        MSG_NEW(0x1, 1),
        MSG_START(0x2, 1),
        MSG_CANCEL(0x3, 1),
        MSG_STOP(0x4, 1),
        MSG_RELEASE(0x5, 1),
        MSG_RECORDER_STOPPED(0x6, -1),
        MSG_RECORDER_RELEASED(0x7, -1),

        MSG_VAD_START(0x9, -1),
        MSG_VAD_END(0xa, -1),

        MSG_VOLUME_CHANGED(0xb, -1),
        MSG_ERROR(0xc, -1),
        MSG_LOCAL_RESULT(0xd, -1),

        MSG_RECORD_START(0xe, -1),
        MSG_RECORD_RECEIVE_DATA(0xf, -1),
        MSG_CLOUD_FAILED(0x10, -1),
        MSG_CLOUD_RESULT(0x11, -1),
        MSG_MERGE_RESULT(0x12, -1),
        MSG_SET_NETWORK(0x16, -1),
        MSG_SET_CLOUD_ENABLE(0x17, -1);

        private int code;
        private int priority;

        EngineEvent(int code, int priority) {
            this.code = code;
            this.priority = priority;
        }

        public final int getCode() {
            return code;
        }

        public static EngineEvent fromCode(int code) {
            for (EngineEvent s : EngineEvent.values()) {
                if (code == s.getCode()) {
                    return s;
                }
            }
            return null;
        }

        public final int getPriority() {
            return priority;
        }
    }

    /**
     * The Enum ListenerEvent.
     */
    public enum ListenerEvent {
        MSG_INIT(0x1),
        MSG_BEGINNING_OF_SPEECH(0x2),
        MSG_END_OF_SPEECH(0x3),
        MSG_BUFFER_RECEIVED(0x4),
        MSG_RECORED_RELEASED(0x5),
        MSG_ERROR(0x6),
        MSG_READY_FOR_SPEECH(0x7),
        MSG_RESULTS(0x8),
        MSG_RMS_CHANGED(0x9),
        MSG_RECORED_STOPPED(0xa);

        private int code;

        ListenerEvent(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        public static ListenerEvent fromCode(int code) {
            for (ListenerEvent s : ListenerEvent.values()) {
                if (code == s.getCode()) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * The Class NoSpeechTimeoutTask.
     */
    final class NoSpeechTimeoutTask extends TimerTask {
        private SpeechEngine outer = SpeechEngine.this;

        @Override
        public final void run() {
            outer.postEngineMessage(EngineEvent.MSG_ERROR, new AIError(70904, "没有检测到语音"));
            LogConfig.warn(TAG, "no speech timeout!");
        }
    }

    /**
     * The Class CloudTimeoutTask.
     */
    final class CloudTimeoutTask extends TimerTask {
        private SpeechEngine outer = SpeechEngine.this;

        @Override
        public final void run() {
            outer.postEngineMessage(EngineEvent.MSG_CLOUD_FAILED, true);
            LogConfig.warn(TAG, "wait cloud result timeout!");
        }
    }

    /**
     * 初始化引擎.
     *
     * @param configs configs
     * @param engines engines
     * @return the int
     */
    int initEngines(EngineConfig[] configs, AIEngine[] engines) {
        int ret = 0;
        // Mismatched or empty arrays return 0, which the caller reads as success.
        if (configs.length != engines.length || configs.length <= 0) {
            return ret;
        }
        for (int i = 0; i < configs.length; i++) {
            EngineConfig config = configs[i];
            AIEngine engine = engines[i];
            // 处理provision文件的更新
            config.setSerialNumber(Util.getResourceDir(config.getResourceName())
                    + File.separator
                    + ".serialNum");
            // -1 means the provision file is missing; 1 means it was updated, so the stored serial
            // number is deleted.
            final int res = config.getProvision().prepareResource(context);
            if (res == -1) {
                // 说明设置了provision.file但provision.file不存在于assets目录
                postEngineMessage(EngineEvent.MSG_ERROR,
                        new AIError(70913, "证书文件准备失败，请检查provision.file文件是否存放在assets目录下"));
            } else if (res == 1) {
                // provision更新了
                SerialNumberCleaner.deleteSerialNumber(context);
            }
            // This check comes after the provision step, so a null config has already thrown by
            // here; a null engine (cloud disabled) only skips creation.
            if (config == null || engine == null) {
                continue;
            }
            // 拷贝自定义资源
            String[] resources = config.getResourceList();
            if (resources != null && resources.length > 0) {
                for (String resource : resources) {
                    Util.copyResource(context, resource);
                }
            }
            // 拷贝enable资源
            Util.copyResource(context, config.getEnable());
            config.setResourceName(Util.getResourceDir(context)
                    + File.separator
                    + config.getEnable());
            // 拷贝vad资源
            if (config.isVadReady()) {
                // A VAD resource failure stops initialisation at once and returns -1.
                if (config.getVad().prepareResource(context) == -1) {
                    Message.obtain(
                            engineHandler
                            , EngineEvent.MSG_ERROR.getCode()
                            , new AIError(70912
                                    , "VAD资源准备失败，请检查是否存放在assets目录下")).sendToTarget();
                    return -1;
                }
            }
            LogConfig.info(TAG, "config" + (config == null ? null : config.toString()));
            long engineHandle = engine.create(config.toString(), context);
            // Handle 0 means creation failed; a failed engine keeps ret at -1.
            int engineResult = engineHandle == 0 ? -1 : 0;
            LogConfig.debug(TAG, "AIEngine create return " + engineHandle + ".");
            if (engineResult != 0) {
                ret = engineResult;
            }
        }
        return ret;
    }

    /**
     * Start with params.
     *
     * @param params the params
     * @param engine the engine
     */
    void startWithParams(SpeechRequestParams params, AIEngine engine) {
        if (params == null || engine == null) {
            return;
        }
        String engineName = params.getCoreProvideType();
        boolean isLocal = engineName.equals("native");
        if (params.getUserId().equals("")) {
            params.setUserId(Util.getDid(context));
        }
        // Pass the network quality as the audio quality
        if (!isLocal && params.isOnline()) {
            params.setQuality(Util.getNetworkQuality(context));
        }
        String paramString = params.toString();
        LogConfig.debug(TAG, "SpeechParams:\t" + paramString);
        // The engine start and the map update share one lock with the callback thread, so run()
        // cannot see a record id before it is registered.
        synchronized (recordIds) {
            String recordId = engine.start(paramString, this);
            if (recordId == null) {
                postEngineMessage(EngineEvent.MSG_ERROR,
                        new AIError(70902, "无法启动引擎!"));
            } else {
                recordIds.put(engine.getHandle(), recordId);
            }
        }
    }

    /**
     * 向引擎输入音频.
     *
     * @param engine the engine
     * @param data   the data
     */
    void feedEngine(AIEngine engine, byte[] data) {
        if (engine != null) {
            if (mainParams.hasEchoChannels()) {
                engine.echo(data, data.length);
            } else {
                engine.feed(data);
            }
        }
    }

    /**
     * 关闭存储音频文件状态机.
     */
    void closeWavFile() {
        // A WAV file is written only when a request id (used as the file path) is set, and the
        // same check guards write and close.
        if (!TextUtils.isEmpty(mainParams.getRequestId())) {
            wavWriter.closeWav();
        }
    }

    /**
     * 启动无说话检测定时器.
     */
    void startNoSpeechTimer() {
        if (noSpeechTimer != null) {
            noSpeechTimer.cancel();
        }
        noSpeechTimer = new NoSpeechTimeoutTask();
        try {
            // A silence timeout of 0 or less turns off the no-speech timer.
            if (mainParams.getSilenceTimeout() > 0) {
                AITimer.getInstance().schedule(noSpeechTimer,
                        mainParams.getSilenceTimeout());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动云端结果超时定时器
     */
    void startCloudTimer() {
        if (cloudTimer != null) {
            cloudTimer.cancel();
        }
        cloudTimer = new CloudTimeoutTask();
        try {
            AITimer.getInstance().schedule(cloudTimer, cloudTimeout);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止无说话检测定时器.
     */
    void cancelNoSpeechTimer() {
        if (noSpeechTimer != null) {
            noSpeechTimer.cancel();
        }
    }

    /**
     * 取消云端结果超时定时器.
     */
    void cancelCloudTimer() {
        if (cloudTimer != null) {
            cloudTimer.cancel();
        }
    }

    /**
     * 是否过滤云端胡说domain
     *
     * @return true, if is cloud domain allowed
     */
    final boolean isCloudDomainAllowed(SpeechEngine speechEngine) {
        boolean ret = true;
        for (String d : speechEngine.ignoredDomains) {// ignoredDomains设定后，不输出ignoredDomains里的结果
            if (TextUtils.equals(getCloudDomain(), d)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 判断本地domain是否强domain.
     *
     * @return true, if is local strong domain
     */
    final boolean isLocalStrongDomain() {
        boolean ret = false;
        for (String s : strongDomains) {
            if (TextUtils.equals(getLocalDomain(), s)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 创建一个audio source.
     *
     * @return the audio source
     */
    AudioSource createRecorder() {
        if (mainParams.isPcmFeederEnabled()) {
            return PcmFeeder.create(mainParams);
        } else {
            return AudioRecorder.create(mainParams.getSampleRate(), mainParams.getInterval(), mainParams
                    .getRecordTimeout(), this);
        }
    }

    /**
     * 获取云端返回的domain.
     *
     * @return the cloud domain
     */
    final String getCloudDomain() {
        String domain = null;
        if (cloudParser != null) {
            JSONObject sem = cloudParser.getSemantics();
            JSONObject obj = null;
            if (sem != null) {
                obj = sem.optJSONObject("request");
                if (obj != null) {
                    domain = obj.optString("domain");
                }
            }
        }
        LogConfig.debug(TAG, "Cloud domain=" + domain);
        return domain;
    }

    /**
     * 获取本地识别结果的domain.
     *
     * @return the local domain
     */
    final String getLocalDomain() {
        String domain = null;
        if (localParser != null) {
            JSONObject sem = localParser.getSem();
            if (sem != null) {
                domain = sem.optString("domain");
            }
        }
        LogConfig.debug(TAG, "Local domain=" + domain);
        return domain;
    }

    /**
     * 保存wav音频.
     *
     * @param data the data
     */
    void saveWavData(byte[] data) {
        // 开始录音的时候将音频数据写入文件
        if (!TextUtils.isEmpty(mainParams.getRequestId())) {
            wavWriter.writeWavData(data);
        }
    }

    /**
     * 清除消息队列中没有执行的任务.
     */
    void clearPendingMessages() {
        for (EngineEvent event : EngineEvent.values()) {
            // Only events with priority -1 (engine and recorder callbacks) are removed; user
            // commands stay queued.
            if (event.getPriority() == -1 && engineHandler.hasMessages(event.getCode())) {
                engineHandler.removeMessages(event.getCode());
                LogConfig.debug(TAG, "clear message: " + event.name());
            }
        }
    }

    /**
     * 读取本地引擎参数.
     *
     * @param option the option
     * @return the option value
     */
    public final String getOption(int option) {
        return localEngine.getOption(option);
    }

    /**
     * Post ui message.
     *
     * @param event the event
     * @param o     the o
     */
    void postUiMessage(ListenerEvent event, Object o) {
        Message.obtain(
                uiHandler
                , event.getCode()
                , o).sendToTarget();
    }

    /**
     * Post engine message.
     *
     * @param event the event
     * @param o     the o
     */
    void postEngineMessage(EngineEvent event, Object o) {
        // After release has quit an owned looper, engineLooper is null and posts are silently
        // dropped.
        if (engineLooper != null) {
            Message.obtain(
                    engineHandler
                    , event.getCode()
                    , o).sendToTarget();
        }
    }

    /**
     * 释放录音机.
     */
    void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * 停止录音机.
     */
    void stopRecorder() {
        if (recorder != null && recorder.isRunning()) {
            LogConfig.debug(TAG, "detect recording , stop recorder!");
            recorder.stop();
        }
    }

    /**
     * 开始录音机.
     */
    void startRecorder() {
        if (recorder != null) {
            sessionId = recorder.start(this);
        }
    }

    /**
     * 获取本地识别结果的confidence.
     *
     * @return the local confidence
     */
    final float getLocalConfidence() {
        return localParser == null ? 0f : (float) localParser.getConf();
    }

    /**
     * Merge results.
     *
     * @return the aI result
     */
    AIResult mergeResults() {
        AIResult ret;
        if (mergeRule != null) {
            ret = mergeRule.mergeResult(localResult, cloudResult);
        } else {
            if (cloudResult == null || localResult == null) {// only local or only cloud
                if (cloudResult != null) {
                    ret = cloudResult;
                } else if (localResult != null) {
                    ret = localResult;
                } else {
                    ret = null;
                }
            } else {// has both local and cloud
                // Default merge: local wins when it is confident (at least
                // localConfidenceThreshold, 0.6 by default) and in a strong domain. Otherwise, if
                // the cloud domain maps to the local domain, local wins only when it is strong and
                // at least weakConfidenceThreshold (0.4). In every other case cloud wins.
                if (getLocalConfidence() >= localConfidenceThreshold && isLocalStrongDomain()) {// local result is strong
                    ret = localResult;
                } else {// local result is weak
                    String cDomain = getCloudDomain();
                    String lDomain = getLocalDomain();
                    if (TextUtils.equals(domainMap.get(cDomain), lDomain)) {// mapped cloud is local
                        // For example, with conf 0.5, a strong local domain and a matching mapped
                        // domain, local is returned; with conf 0.3, cloud is returned.
                        if (isLocalStrongDomain() && getLocalConfidence() >= weakConfidenceThreshold) {//local is strong and conf >= lth
                            LogConfig.info(TAG, "cloud.domain=local.domain,local is strong & conf >= lth, return local.");
                            ret = localResult;
                        } else {
                            LogConfig.info(TAG, "cloud.domain=local.domain,local is weak, return cloud.");
                            ret = cloudResult;
                        }
                    } else {// cloud.domain != local.domain
                        LogConfig.info(TAG, "cloud.domain!=local.domain, return cloud.");
                        ret = cloudResult;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 释放引擎资源.
     *
     * @param engine the engine
     */
    static void releaseEngine(AIEngine engine) {
        if (engine != null) {
            engine.delete();
        }
    }

    /**
     * 停止引擎.
     *
     * @param engine the engine
     */
    static void stopEngine(AIEngine engine) {
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * 取消引擎.
     *
     * @param engine the engine
     */
    static void cancelEngine(AIEngine engine) {
        if (engine != null) {
            engine.cancel();
        }
    }

    /**
     * 取走本地识别结果,保留解析器.
     *
     * @param result the new local result
     */
    void setLocalResult(AIResult result) {
        localResult = result;
        // Parsed now so the confidence and domain checks in the merge do not parse the result
        // again.
        localParser = new JSONResultParser(localResult.getResultObject().toString());
    }

    /**
     * 取走云端识别结果,保留解析器.
     *
     * @param result the new cloud result
     */
    void setCloudResult(AIResult result) {
        cloudResult = result;
        cloudParser = new JSONResultParser(cloudResult.getResultObject().toString());
    }

    /**
     * 清除资源，相关结果和parser.
     */
    void clearResults() {
        localResult = null;
        localParser = null;
        cloudResult = null;
        cloudParser = null;
    }

    void logInvalidState(EngineEvent event) {
        LogConfig.debug(TAG, "Invalid State：" + state.name() + " when MSG: " + event.name());
    }

    /**
     * 设置引擎参数
     *
     * @param networkType the network type
     */
    public final void setNetworkState(final String networkType) {
        if (engineHandler == null) {
            LogConfig.error(TAG, "must init engine before call opt!");
        } else {
            postEngineMessage(EngineEvent.MSG_SET_NETWORK, networkType);
        }
    }

    /**
     * 获取wav.
     */
    void createWavWriter() {
        if (!TextUtils.isEmpty(mainParams.getRequestId())) {
            File pcmFile = new File(mainParams.getRequestId());
            // 开始录音的时候将音频数据写入文件
            wavWriter = WavFileWriter.createWavFileWriter(pcmFile, recorder);
        }
    }

    /**
     * 启动识别.
     *
     * @param mainParams  the local params
     * @param cloudParams the cloud params
     */
    public final void start(SpeechRequestParams mainParams, SpeechRequestParams cloudParams) {
        this.mainParams = mainParams;
        this.cloudParams = cloudParams;
        postEngineMessage(EngineEvent.MSG_START, null);
    }

    /**
     * 停止识别.
     */
    public final void stop() {
        postEngineMessage(EngineEvent.MSG_STOP, null);
    }

    /**
     * 取消识别.
     */
    public final void cancel() {
        postEngineMessage(EngineEvent.MSG_CANCEL, null);
    }

    /**
     * 创建引擎实例并管理引擎资源.
     *
     * @param listener     the listener
     * @param localConfig  the local config
     * @param cloudConfig  the cloud config
     */
    public final void init(SpeechListener listener
            , EngineConfig localConfig
            , EngineConfig cloudConfig) {
        this.listener = listener;
        // set localConfig
        this.localConfig = localConfig;
        // set cloudConfig
        this.cloudConfig = cloudConfig;
        context = localConfig.getResourceName();
        if (context == null) {
            LogConfig.error("QuavaDor Error", "context equaling null is not allowed !!!!");
        }
        cloudFilter = new VadMessageParser(this);
        if (localConfig.isVerbose()) {
            HandlerThread engineHt = new HandlerThread(localConfig.getUserData() + " msg handle th");
            engineHt.start();
            engineLooper = engineHt.getLooper();
        } else {//share common looper
            engineLooper = SharedThread.getInstance().getLooper();
        }
        engineHandler = new EngineHandler(this, engineLooper);
        boolean isUnitTest = Util.isUnitTesting();
        Looper uiLooper = context.getMainLooper();
        if (isUnitTest) {
            HandlerThread uiHt = new HandlerThread("handlerThread-SpeechEngine");
            uiHt.start();
            uiLooper = uiHt.getLooper();
        }
        uiHandler = new ListenerHandler(this, uiLooper);
        postEngineMessage(EngineEvent.MSG_NEW, null);
    }

    /**
     * 释放AISpeech所有引擎资源.
     */
    public final void release() {
        postEngineMessage(EngineEvent.MSG_RELEASE, null);
    }

    /**
     * 用户自定义合并规则.
     *
     * @param mergeRule the merge rule
     */
    public final void setMergeRule(IMergeRule mergeRule) {
        this.mergeRule = mergeRule;
    }

    /**
     * 输入提问的音频流（非麦克风模式才需要调这个函数）.
     *
     * @param audio the audio
     */
    public final void feedAudio(byte[] audio) {
        if (engineHandler == null) {
            LogConfig.error(TAG, "must init engine before call feed!");
        } else {
            postEngineMessage(EngineEvent.MSG_RECORD_RECEIVE_DATA
                    , new Object[]{0L, audio});
        }
    }

    /**
     * 是否启动云端引擎.
     *
     * @param bool the bool
     */
    public final void setCloudEnabled(boolean bool) {
        if (engineHandler == null) {
            LogConfig.error(TAG, "must init engine before call set cloud enable!");
        } else {
            postEngineMessage(EngineEvent.MSG_SET_CLOUD_ENABLE, bool);
        }
    }

    /**
     * 设置强（主题）领域.
     *
     * @param s the new strong domains
     */
    public final void setStrongDomains(String[] s) {
        strongDomains = s;
    }

    /**
     * 设置需要屏蔽结果的领域.
     *
     * @param s the new ignored domains
     */
    public final void setIgnoredDomains(String[] s) {
        ignoredDomains = s;
    }

    /**
     * 设置领域映射.
     *
     * @param cloudDomain the cloud domain
     * @param localDomain the local domain
     */
    public final void mapDomain(String cloudDomain, String localDomain) {
        domainMap.put(cloudDomain, localDomain);
    }

    /**
     * 是否启用local 优先.
     *
     * @param b the new local prefer
     */
    public final void setLocalPreferred(boolean b) {
        localPreferred = b;
    }

    /**
     * 是否启用cloud优先.
     *
     * @param b the new cloud prefer
     */
    public final void setCloudPreferred(boolean b) {
        cloudPreferred = b;
    }

    /**
     * 设置local置信度阈值.
     *
     * @param f the new local confidence threshold
     */
    public final void setLocalConfidenceThreshold(float f) {
        localConfidenceThreshold = f;
    }

    /**
     * 设置弱置信度阈值.
     *
     * @param weakConfidenceThreshold the new weak confidence threshold
     */
    public final void setWeakConfidenceThreshold(float weakConfidenceThreshold) {
        this.weakConfidenceThreshold = weakConfidenceThreshold;
    }

    /**
     * 设置云端结果超时.
     *
     * @param t timeout in ms
     */
    public final void setCloudTimeout(long t) {
        this.cloudTimeout = t;
    }

    /**
     * 设置事件回调接口.
     *
     * @param listener the new listener
     */
    public final void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onVolume(float v) {
        postEngineMessage(EngineEvent.MSG_VOLUME_CHANGED, v);
    }

    @Override
    public final void onStart(long sessionId) {
        postEngineMessage(EngineEvent.MSG_RECORD_START, sessionId);
    }

    @Override
    public final void onStop(long sessionId) {
        stoppedSessionId = sessionId;
        postEngineMessage(EngineEvent.MSG_RECORDER_STOPPED, sessionId);
        postUiMessage(ListenerEvent.MSG_RECORED_STOPPED, null);
    }

    @Override
    public final void onData(long sessionId, byte[] data, int offset) {
        // The recorder buffer may be reused, so the first offset bytes are copied before they are
        // handed to the engine thread.
        byte[] _data = new byte[offset];
        System.arraycopy(data, 0, _data, 0, offset);
        postEngineMessage(EngineEvent.MSG_RECORD_RECEIVE_DATA, new Object[]{sessionId, _data});
    }

    @Override
    public final void onEnd() {
        // Wakes any thread waiting on the handler for the recorder to be released.
        synchronized (engineHandler) {
            engineHandler.notifyAll();
        }
        postEngineMessage(EngineEvent.MSG_RECORDER_RELEASED, stoppedSessionId);
        postUiMessage(ListenerEvent.MSG_RECORED_RELEASED, null);
    }

    @Override
    public final void onError(AIError error) {
        postEngineMessage(EngineEvent.MSG_ERROR, error);
    }

    @Override
    public final void onVadStart2() {
        postEngineMessage(EngineEvent.MSG_VAD_START, null);
    }

    @Override
    public final void onVadEnd() {
        postEngineMessage(EngineEvent.MSG_VAD_END, null);
    }

    @Override
    public int run(byte[] id, int type, byte[] data, int dataLen) {
        int ret = 0;
        boolean eof = true;
        // The native id is a byte buffer that may be padded, so it is trimmed before it is
        // compared with the registered record ids.
        String recordId = new String(id).trim();
        byte[] resultData = new byte[dataLen];
        System.arraycopy(data, 0, resultData, 0, dataLen);
        synchronized (recordIds) {
            // A callback for a record id not in the map (cancelled or stale) is discarded.
            if (!recordIds.containsValue(recordId)) {
                LogConfig.warn(TAG, "recordid not found in recordId-queryType map, unknown type!");
                if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                    String originResult = Util.newUTF8String(resultData);
                    LogConfig.warn(TAG, "discard callback result :" + originResult + "!");
                }
                return -1;
            }
        }
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            if (mainParams.isOnline()) {
                if (TextUtils.equals(recordId, recordIds.get(cloudEngine.getHandle()))
                        && VadMessageParser.isVadMessage(new String(resultData))) {
                    return -1;
                }
                if (cloudFilter.handleMessage(new String(resultData))) {
                    return -1;
                }
            }
            if (JsonUtils.isErrorResponse(new String(resultData))) {
                postEngineMessage(EngineEvent.MSG_ERROR,
                        new AIError(Util.newUTF8String(resultData), recordId));
                return -1;
            }
        }

        AIResult aiResult = AIResult.bundleResults(type, recordId, resultData);
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            LogConfig.debug(TAG, "callback:" + new String(resultData).trim());
            JSONResultParser parser = new JSONResultParser(aiResult
                    .getResultObject().toString());
            // JSON results are final when eof is 1; binary results are final when the chunk is
            // empty.
            eof = parser.getEof() == 1;
            aiResult.setLast(eof);
        } else if (type == AIConstant.AIENGINE_MESSAGE_TYPE_BIN) {
            eof = dataLen == 0;
            aiResult.setLast(eof);
        } else {
            return -1;
        }
        // The record id tells local and cloud results apart; an id that matches neither is logged
        // but never posted.
        if (TextUtils.equals(recordId, recordIds.get(localEngine
                .getHandle()))) {// Local result is out.
            postEngineMessage(EngineEvent.MSG_LOCAL_RESULT, aiResult);
        } else if (cloudEngine != null && TextUtils.equals(recordId
                , recordIds.get(cloudEngine.getHandle()))) {// Cloud result is out.
            postEngineMessage(EngineEvent.MSG_CLOUD_RESULT, aiResult);
        }
        LogConfig.info(TAG, aiResult.getResultObject().toString());
        return ret;
    }
}
