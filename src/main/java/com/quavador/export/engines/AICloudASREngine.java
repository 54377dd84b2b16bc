/*
 * Wraps a SpeechEngine2 for cloud speech recognition, with settings split between two objects: an
 * EngineConfig, which init hands to the engine along with the listener adapter, and a
 * CloudAsrParams object, which start hands to the engine for each session. Callers set config
 * values and setDBable first, then call init and start. They stream audio with feedData and end
 * the session with stopRecording or cancel; destroy releases the engine. Engine callbacks reach
 * the caller's AIASRListener through the single AsrListenerAdapter in listenerAdapter, whose
 * target can be swapped at any time.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.params.CloudAsrParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

public class AICloudASREngine {
    public static final String TAG = AICloudASREngine.class.getName();
    private SpeechEngine2 engine;
    private EngineConfig config;
    private CloudAsrParams asrParams;
    /**
     * One adapter serves the whole lifetime, and init registers it with the engine. setListener
     * therefore only changes this adapter's listener field, and the engine keeps calling the same
     * object.
     */
    private AsrListenerAdapter listenerAdapter = new AsrListenerAdapter();
    /**
     * Read only inside init, where it is passed to enableProfiling, so setDBable must be called
     * before init to have any effect.
     */
    private String dbable;

    private AICloudASREngine() {
        config = new EngineConfig(null, true);
        asrParams = new CloudAsrParams();
        engine = new SpeechEngine2();
    }

    /**
     * Each call builds an independent wrapper with its own engine, config and params; instances
     * share nothing.
     */
    public static AICloudASREngine createInstance() {
        return new AICloudASREngine();
    }

    /**
     * @deprecated 建议使用 {@link AICloudASREngine#createInstance()}
     */
    @Deprecated
    public static AICloudASREngine getInstance() {
        // Behaves like createInstance and returns a new instance on every call, not a shared one.
        return new AICloudASREngine();
    }

    public void init(Context ctx, AIASRListener customListener,
                     String appKey, String appSecret) {
        // The listener is stored before initEngine so that any callback the engine raises from
        // initialisation onward already finds it set.
        listenerAdapter.listener = customListener;
        config.setContext(ctx);
        config.setAppKey(appKey);
        config.setSecretKey(appSecret);
        // Uses the value setDBable stored, or null if setDBable was never called.
        config.enableProfiling(dbable);

        // The default applies only when no server is already in the config, so setServer must be
        // called before init to replace it.
        if (TextUtils.isEmpty(config.getCloudServer())) {
            config.setCloudServer("ws://s.api.voicecloud.example:1028,ws://s.api.voicecloud.example:80");
        }

        engine.initEngine(listenerAdapter, config);
    }

    /**
     * Takes effect from the next callback without re-registering anything, because the adapter
     * reads this field on every event. Passing null silences all callbacks.
     */
    public void setListener(AIASRListener customListener) {
        listenerAdapter.listener = customListener;
    }

    public void setEchoWavePath(String path) {
        asrParams.setEchoWavePath(path);
    }

    public void setIsSimulateSpeed(boolean isSimulateSpeed) {
        asrParams.setSimulateSpeed(isSimulateSpeed);
    }

    public void setMaxSpeechTimeS(int second) {
        asrParams.setMaxSpeechTimeS(second);
    }

    public void setNoSpeechTimeOut(int second) {
        asrParams.setNoSpeechTimeOut(second);
    }

    public void setNBest(int nbestNum) {
        asrParams.setNbest(nbestNum);
    }

    public void setNetWorkState(String netState) {
        engine.setNetwork(netState);
    }

    public void setRes(String asrRes) {
        asrParams.setRes(asrRes);
    }

    /**
     * Written to both the VAD config and the session params, so VAD and recognition use the same
     * rate.
     */
    public void setSampleRate(AISampleRate sampleRate) {
        config.getVad().setSampleRate(sampleRate);
        asrParams.setSampleRate(sampleRate);
    }

    public void setUseMock(boolean useMock) {
        asrParams.setUseMock(useMock);
    }

    public void setVadResource(String vadRes) {
        config.setVadResource(vadRes);
    }

    /**
     * Mirrored into config and params, which keeps the engine-level VAD setting and the
     * per-session flag equal.
     */
    public void setVadEnable(boolean isVadEnable) {
        config.setVadEnabled(isVadEnable);
        asrParams.setVadEnabled(isVadEnable);
    }

    public void setTmpDir(String tmpDir) {
        config.setTmpdir(tmpDir);
    }

    public void setUploadEnable(boolean uploadEnabled) {
        config.setUploadEnabled(uploadEnabled);
    }

    public void setUploadInterval(int interval) {
        config.setInterval(interval);
    }

    public void setServer(String server) {
        config.setCloudServer(server);
    }

    public void setUseSex(boolean isUseSex) {
        asrParams.setUseSex(isUseSex);
    }

    public void setUseTxtPost(boolean txtPost) {
        asrParams.setUseTxtPost(txtPost);
    }

    public void setUseEmotion(boolean emotion) {
        asrParams.setUseEmotion(emotion);
    }

    public void setUseCnConf(boolean cnConf) {
        asrParams.setUseCnConf(cnConf);
    }

    public void setVersion(String version) {
        asrParams.setVersion(version);
    }

    public void setUseIndividualThread(boolean useIndividualThread) {
        config.setVerbose(useIndividualThread);
    }

    /**
     * Passes asrParams as they stand at this moment, so parameter setters called before start
     * apply to this session.
     */
    public void start() {
        if (engine != null) {
            engine.start(asrParams);
        }
    }

    @Deprecated
    public void setVolEnable(boolean isvolenable) {
        asrParams.setVolEnable(isvolenable);
    }

    /**
     * Forwards caller-supplied audio bytes to the engine for the current session.
     */
    public void feedData(byte[] data) {
        if (engine != null) {
            engine.feed(data);
        }
    }

    public void stopRecording() {
        if (engine != null) {
            engine.stop();
        }
    }

    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }

    public void destroy() {
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * Sets the VAD pause time (vad.pauseTime).
     */
    public void setPauseTime(int v) {
        config.setVadPauseTime(v);
    }

    /**
     * Sets the cloud server timeout (cloud.serverTimeout).
     */
    public void setHttpTransferTimeout(int timeout) {
        config.setServerTimeout(timeout);
    }

    public void setLuaResName(String res) {
        config.setLuaName(res);
    }

    public void setAttachAudioUrl(boolean needAttachAudio) {
        asrParams.setAttachAudioUrl(needAttachAudio);
    }

    public void setDefaultIp(String[][] address) {
        config.setDefaultIp(address);
    }

    public void setDeviceId(String deviceId) {
        asrParams.setDeviceId(deviceId);
    }

    public void setCustom(String cusParams) {
        asrParams.setCustom(cusParams);
    }

    public void setSaveAudioPath(String path) {
        //不做处理
    }

    public void setUseCustomFeed(boolean isUseCustomFeed) {
        asrParams.setUseCustomFeed(isUseCustomFeed);
    }

    public void setRTMode(int mode) {
        asrParams.setVadRestartMode(mode);
    }

    public void setUserId(String uid) {
        asrParams.setUserId(uid);
    }

    public void setUserKey(String userKey) {
        asrParams.setUserKey(userKey);
    }

    /**
     * Delegates to engine.getOption; the meaning of each what code is defined by the engine.
     */
    public String getInfo(int what) {
        return engine.getOption(what);
    }

    public void setData(byte[] preRecordedAudio) {
        asrParams.setData(preRecordedAudio);
    }

    public void setUseRecWrdSep(String sep) {
        asrParams.setWordSeparator(sep);
    }

    /**
     * Only stores the value, which init reads later.
     */
    public void setDBable(String dbable) {
        this.dbable = dbable;
    }

    /**
     * Forwards each SpeechListener event unchanged when a listener is set and drops it otherwise.
     */
    final class AsrListenerAdapter implements SpeechListener {
        /**
         * Package-visible so the outer class can retarget it from init and setListener.
         */
        AIASRListener listener = null;

        public AsrListenerAdapter() {
        }

        @Override
        public final void onBeginningOfSpeech() {
            if (listener != null) {
                listener.onBeginningOfSpeech();
            }
        }

        @Override
        public final void onBufferReceived(byte[] buffer) {
            //不做处理
        }

        @Override
        public final void onEndOfSpeech() {
            if (listener != null) {
                listener.onEndOfSpeech();
            }
        }

        @Override
        public final void onError(AIError error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public final void onRmsChanged(float rmsdB) {
            if (listener != null) {
                listener.onRmsChanged(rmsdB);
            }
        }

        @Override
        public final void onReadyForSpeech() {
            if (listener != null) {
                listener.onReadyForSpeech();
            }
        }

        @Override
        public final void onResults(AIResult results) {
            if (listener != null) {
                listener.onResults(results);
            }
        }

        @Override
        public final void onInit(int status) {
            if (listener != null) {
                listener.onInit(status);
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
