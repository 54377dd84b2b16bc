/*
 * Wraps a SpeechEngine2 for cloud dialog sessions, with settings split between an EngineConfig
 * used by init and a CloudDialogParams object passed to the engine on every start. Callers
 * configure, call setDBable, then init. A turn begins with startWithRecording for spoken input or
 * startWithText for a text query; recorded audio is fed with feedData, and the turn ends with
 * stopRecording or cancel. Callbacks reach the caller's AIDialogListener through a
 * DialogListenerAdapter; no default cloud server is filled in here, and each listener change
 * installs a fresh adapter.
 */
package com.quavador.export.engines;

import android.content.Context;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.export.listeners.AIDialogListener;
import com.quavador.params.CloudDialogParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

public class AICloudDialogEngine {
    private SpeechEngine2 engine;
    private EngineConfig config;
    private CloudDialogParams dialogParams;
    /**
     * Read only in init, so setDBable must come before init to reach the config.
     */
    private String dbable;

    private AICloudDialogEngine() {
        config = new EngineConfig(null, true);
        dialogParams = new CloudDialogParams();
        engine = new SpeechEngine2();
    }

    /**
     * Each call returns a new, independent wrapper with its own engine, config and params.
     */
    public static AICloudDialogEngine createInstance() {
        return new AICloudDialogEngine();
    }

    /**
     * @deprecated 建议使用 {@link AICloudDialogEngine#createInstance()}
     */
    @Deprecated
    public static AICloudDialogEngine getInstance() {
        // Like createInstance, this returns a fresh instance on every call.
        return new AICloudDialogEngine();
    }

    /**
     * The listener is wrapped in a new adapter here. The dbable value is copied into config at
     * this point, so later setDBable calls do not change it.
     */
    public void init(Context ctx, AIDialogListener listener,
                     String appKey, String appSecret) {
        config.setContext(ctx);
        config.setAppKey(appKey);
        config.setSecretKey(appSecret);
        config.enableProfiling(dbable);
        engine.initEngine(new DialogListenerAdapter(listener), config);
    }

    /**
     * Builds a new adapter and hands it to the engine, replacing the one from init rather than
     * editing it. A null listener yields an adapter that drops every event.
     */
    public void setListener(AIDialogListener customListener) {
        engine.setListener(new DialogListenerAdapter(customListener));
    }

    public void setEchoWavePath(String path) {
        dialogParams.setEchoWavePath(path);
    }

    public void setIsSimulateSpeed(boolean isSimulateSpeed) {
        dialogParams.setSimulateSpeed(isSimulateSpeed);
    }

    public void setMaxSpeechTimeS(int second) {
        dialogParams.setMaxSpeechTimeS(second);
    }

    public void setNoSpeechTimeOut(int second) {
        dialogParams.setNoSpeechTimeOut(second);
    }

    public void setNbest(int nbestNum) {
        dialogParams.setNbest(nbestNum);
    }

    public void setNetWorkState(String netState) {
        if (engine != null) {
            engine.setNetwork(netState);
        }
    }

    public void setRes(String dialogRes) {
        dialogParams.setRes(dialogRes);
    }

    /**
     * Only the session params receive the rate; the VAD settings inside EngineConfig are not
     * updated here.
     */
    public void setSampleRate(AISampleRate sampleRate) {
        dialogParams.setSampleRate(sampleRate);
    }

    public void setUseMock(boolean useMock) {
        dialogParams.setUseMock(useMock);
    }

    public void setVadResource(String vadRes) {
        config.setVadResource(vadRes);
    }

    /**
     * Mirrored into config and params so the engine-level VAD setting and the per-session flag
     * stay equal.
     */
    public void setVadEnable(boolean isVadEnable) {
        config.setVadEnabled(isVadEnable);
        dialogParams.setVadEnabled(isVadEnable);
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

    public void setUploadServer(String uploadServer) {
        config.setUploadServer(uploadServer);
    }

    public void setUserId(String uid) {
        dialogParams.setUserId(uid);
    }

    public void setDeviceId(String deviceId) {
        dialogParams.setDeviceId(deviceId);
    }

    public void setVersion(String version) {
        dialogParams.setVersion(version);
    }

    @Deprecated
    public void setVolEnable(boolean isvolenable) {
        dialogParams.setVolEnable(isvolenable);
    }

    public void setDlgDomain(String dlgDomain) {
        dialogParams.setDlgDomain(dlgDomain);
    }

    public void setDomain(String domain) {
        dialogParams.setDomain(domain);
    }

    public void setLocation(String country, String city, float altitude, float longitude) {
        dialogParams.setLocation(country, city, altitude, longitude);
    }

    public void setLbsCity(String lbsCity) {
        dialogParams.setLbsCity(lbsCity);
    }

    public void setLuaResName(String res) {
        config.setLuaName(res);
    }

    public void destroy() {
        if (engine != null) {
            engine.release();
        }
    }

    public void setUseIndividualThread(boolean useIndividualThread) {
        config.setVerbose(useIndividualThread);
    }

    public void setDefaultIp(String[][] address) {
        config.setDefaultIp(address);
    }

    /**
     * Sets the VAD pause time (vad.pauseTime).
     */
    public void setPauseTime(int v) {
        config.setVadPauseTime(v);
    }

    public void setTmpDirMaxSize(int maxSize) {
        config.setTmpdirMaxSize(maxSize);
    }

    /**
     * Sets the cloud server timeout (cloud.serverTimeout).
     */
    public void setHttpTransferTimeout(int timeout) {
        config.setServerTimeout(timeout);
    }

    public long getEngineId() {
        return engine.getEngineHandle();
    }

    public void setSaveAudioPath(String path) {
        //不做处理
    }

    public void setUseCustomFeed(boolean isUseCustomFeed) {
        dialogParams.setUseCustomFeed(isUseCustomFeed);
    }

    public void setRTMode(int mode) {
        dialogParams.setVadRestartMode(mode);
    }

    public void feedData(byte[] data) {
        if (engine != null) {
            engine.feed(data);
        }
    }

    /**
     * refText is cleared so that a query left over from an earlier startWithText does not travel
     * with a recorded turn. Each start method sets both fields, so the shared params never carry
     * the previous mode.
     */
    public void startWithRecording() {
        if (engine != null) {
            dialogParams.setRefText(null);
            dialogParams.setRecording(true);
            engine.start(dialogParams);
        }
    }

    /**
     * Marks the turn as not recording and carries refText as its input. For example, startWithText
     * followed by startWithRecording leaves refText null again and recording true.
     */
    public void startWithText(String refText) {
        if (engine != null) {
            dialogParams.setRefText(refText);
            dialogParams.setRecording(false);
            engine.start(dialogParams);
        }
    }

    public void setData(byte[] preRecordedAudio) {
        dialogParams.setData(preRecordedAudio);
    }

    public void setDBable(String dbable) {
        this.dbable = dbable;
    }

    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }

    public void stopRecording() {
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * Read from the shared params object, so it reports the audio format held there at the time of
     * the call.
     */
    public String getAudioType() {
        return dialogParams.getAudioFormat();
    }

    /**
     * Keeps the listener it was built with for its whole life; the null checks mean a null
     * listener simply drops events.
     */
    final class DialogListenerAdapter implements SpeechListener {
        private AIDialogListener listener;

        public DialogListenerAdapter(AIDialogListener listener) {
            this.listener = listener;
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
