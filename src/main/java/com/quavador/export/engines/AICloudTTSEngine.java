/*
 * Drives cloud text-to-speech through a TtsCore player that init builds from an EngineConfig and a
 * TtsListenerAdapter. Config setters must run before init, because the player is created from the
 * config there. Parameter setters feed ttsParams, which speak hands to the player along with the
 * text. Before init the player is null, so speak, pause, resume, stop and destory do nothing,
 * although speak still records the text and id. The adapter relays player events to the
 * AITTSListener and tags error, ready and completion events with the latest utteranceId.
 */
package com.quavador.export.engines;

import android.content.Context;

import com.quavador.AIError;
import com.quavador.EngineConfig;
import com.quavador.core.TtsCallback;
import com.quavador.core.TtsCore;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.params.CloudTtsParams;

public class AICloudTTSEngine {
    /**
     * Package-visible so the adapter can read it on each event; only init assigns it.
     */
    AITTSListener listener;
    /**
     * Holds the id from the latest speak call, and callbacks read it when they fire. If speak is
     * called again before the first utterance finishes, that utterance's later events report the
     * new id.
     */
    String utteranceId;
    private CloudTtsParams ttsParams;
    private TtsCore player;
    private EngineConfig config;
    /**
     * Copied into config only inside init, so setDBable must be called before init.
     */
    private String dbable;

    private AICloudTTSEngine() {
        config = new EngineConfig(null, false);
        config.setUserData("AICloudTTSEngine");
        ttsParams = new CloudTtsParams();
    }

    public static AICloudTTSEngine createInstance() {
        return new AICloudTTSEngine();
    }

    /**
     * @deprecated 建议使用 {@link AICloudTTSEngine#createInstance()}
     */
    @Deprecated
    public static AICloudTTSEngine getInstance() {
        return new AICloudTTSEngine();
    }

    public void init(Context ctx, AITTSListener listener,
                     String appKey, String appSecret) {
        this.listener = listener;
        TtsCallback ttsListener = new TtsListenerAdapter();
        config.setContext(ctx);
        config.setAppKey(appKey);
        config.setSecretKey(appSecret);
        config.enableProfiling(dbable);
        // The player is created only here, and every playback method checks it for null before
        // use.
        player = new TtsCore(ttsListener, config);
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void setLuaResName(String res) {
        config.setLuaName(res);
    }

    /**
     * Text and id are stored before the null check, so a speak before init changes ttsParams and
     * utteranceId without playing anything.
     */
    public void speak(String text, String utteranceId) {
        ttsParams.setRefText(text);
        this.utteranceId = utteranceId;
        if (player != null) {
            player.speak(ttsParams);
        }
    }

    public void setRes(String res) {
        ttsParams.setRes(res);
    }

    public void setServer(String server) {
        config.setCloudServer(server);
    }

    public void destory() {
        if (player != null) {
            player.destroy();
        }
    }

    public void setDefaultIp(String[][] address) {
        config.setDefaultIp(address);
    }

    public void setHttpTransferTimeout(int timeout) {
        config.setServerTimeout(timeout);
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setDeviceId(String deviceId) {
        ttsParams.setDeviceId(deviceId);
    }

    public void setUserId(String uid) {
        ttsParams.setUserId(uid);
    }

    public void setVersion(String version) {
        ttsParams.setVersion(version);
    }

    public void setLanguage(int language) {
        ttsParams.setLanguage(language);
    }

    public void setLeftMargin(int leftMargin) {
        ttsParams.setLeftMargin(leftMargin);
    }

    public void setRightMargin(int rightMargin) {
        ttsParams.setRightMargin(rightMargin);
    }

    public void setSavePath(String path) {
        ttsParams.setSavePath(path);
    }

    public void setSpeechRate(float speechRate) {
        ttsParams.setSpeechRate(speechRate);
    }

    public void setSpeechVolume(int volume) {
        ttsParams.setSpeechVolume(volume);
    }

    public void setStreamType(int streamType) {
        ttsParams.setStreamType(streamType);
    }

    public void setDBable(String dbable) {
        this.dbable = dbable;
    }

    /**
     * onInit and onProgress pass no id, while onError, onReady and onCompletion add
     * engine.utteranceId as their first argument.
     */
    final class TtsListenerAdapter implements TtsCallback {
        /**
         * A reference to the enclosing instance, through which listener and utteranceId are read
         * afresh on each callback.
         */
        private AICloudTTSEngine engine = AICloudTTSEngine.this;

        @Override
        public final void onInit(int status) {
            if (engine.listener != null) {
                engine.listener.onInit(status);
            }
        }

        @Override
        public final void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished) {
            if (engine.listener != null) {
                engine.listener.onProgress(currentTime, totalTime, isRefTextTTSFinished);
            }
        }

        @Override
        public final void onError(AIError error) {
            if (engine.listener != null) {
                engine.listener.onError(engine.utteranceId, error);
            }
        }

        @Override
        public final void onReady() {
            if (engine.listener != null) {
                engine.listener.onReady(engine.utteranceId);
            }
        }

        @Override
        public final void onCompletion() {
            if (engine.listener != null) {
                engine.listener.onCompletion(engine.utteranceId);
            }
        }

    }
}
