/*
 * Drives a SpeechEngine2 for offline dialog turns. Setters fill an EngineConfig, an SdsConfig
 * holding the config-file path, and a LocalDialogParams message. init builds the resource list and
 * native options and registers a callback bridge. start sends the current params with reset off
 * and reset sends them with reset on; both then replace the params with a clone, so the next turn
 * starts from a copy of the last values. The listener is stored on the engine and read by the
 * bridge on each callback.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.SdsConfig;
import com.quavador.export.listeners.AIDialogListener;
import com.quavador.params.LocalDialogParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONObject;

/**
 * 离线对话引擎
 */
public class AILocalDialogEngine {

    private SpeechEngine2 speechEngine;
    /**
     * The name placed in the resource list at init.
     */
    private String sdsZipName;
    /**
     * Config file name, joined onto the resource directory to form the SdsConfig cfg path.
     */
    private String resFileName;
    private SdsConfig dialogResources;
    private EngineConfig engineConfig;
    /**
     * Replaced by a clone after each start or reset; later setters act on the clone.
     */
    private LocalDialogParams dialogParams;
    private String dbable;
    /**
     * Package-visible so the bridge can read it when each callback fires; set by init.
     */
    AIDialogListener listener;
    /**
     * Private so instances come only from the static factories; each instance owns its own config,
     * params and engine.
     */
    private AILocalDialogEngine()
    {
        engineConfig = new EngineConfig(null,false);
        engineConfig.setUserData("localdlg");
        dialogResources = new SdsConfig();
        dialogParams = new LocalDialogParams();
        speechEngine = new SpeechEngine2();
    }

    public static AILocalDialogEngine createInstance() {
        return new AILocalDialogEngine();
    }

    @Deprecated
    public static AILocalDialogEngine getInstance() {
        return new AILocalDialogEngine();
    }

    /**
     * Forwards engine events to the listener stored on the engine, checking it for null each time.
     * Buffer and recorder-release events are dropped.
     */
    final class DialogCallbackBridge implements SpeechListener {
        private AILocalDialogEngine engine;

        public DialogCallbackBridge() {
            this.engine = AILocalDialogEngine.this;
        }

        @Override
        public final void onBeginningOfSpeech() {
            if (engine.listener != null) {
                engine.listener.onBeginningOfSpeech();
            }
        }

        @Override
        public final void onRmsChanged(float rmsdB) {
            if (engine.listener != null) {
                engine.listener.onRmsChanged(rmsdB);
            }
        }

        @Override
        public final void onBufferReceived(byte[] buffer) {
        }

        @Override
        public final void onEndOfSpeech() {
            if (engine.listener != null) {
                engine.listener.onEndOfSpeech();
            }
        }

        @Override
        public final void onError(AIError error) {
            if (engine.listener != null) {
                engine.listener.onError(error);
            }
        }

        @Override
        public final void onInit(int status) {
            if (engine.listener != null) {
                engine.listener.onInit(status);
            }
        }

        @Override
        public final void onReadyForSpeech() {
            if (engine.listener != null) {
                engine.listener.onReadyForSpeech();
            }
        }

        @Override
        public final void onResults(AIResult result) {
            if (engine.listener != null) {
                engine.listener.onResults(result);
            }
        }

        @Override
        public final void onRecorderReleased() {
        }
    }

    public void cancel() {
        if (speechEngine != null) {
            speechEngine.cancel();
        }
    }

    /**
     * Releases the engine and clears both file names, so setResource must be called again before a
     * new init.
     */
    public void destory() {
        if (speechEngine != null) {
            speechEngine.release();
        }
        sdsZipName = null;
        resFileName = null;
    }

    /**
     * init the engine resource
     * @param context	android context
     * @param listener	listener callback
     * @param appKey	appKey
     * @param secretKey	secretKey
     */
    public void init(Context context, AIDialogListener listener, String appKey, String secretKey) {
        this.listener = listener;
        engineConfig.setContext(context);
        engineConfig.setAppKey(appKey);
        engineConfig.setSecretKey(secretKey);
        engineConfig.enableProfiling(dbable);
        // An empty name is only logged; the resource list is still built with it.
        if (TextUtils.isEmpty(sdsZipName)) {
            LogConfig.error("QuavaDor Error", "sds zip file name not set!");
        }
        engineConfig.setResourceList(new String[]{sdsZipName});
        dialogResources.setCfgPath(Util.getResourceDir(context)+File.separator+resFileName);
        engineConfig.setNativeOptions(dialogResources);
        // A new bridge is created on each init; it reads the listener from the field set above.
        speechEngine.initEngine(new DialogCallbackBridge(),engineConfig);
    }

    /**
     * reset初始化sds的内部状态
     */
    public void reset() {
        // The reset flag goes on the same params used for turns, so a reset request also carries
        // the current message fields.
        dialogParams.setReset(true);
        if (speechEngine != null) {
            speechEngine.start(dialogParams);
        }
        // Cloned after the params are handed to the engine, so later setters modify the clone, not
        // the object the engine received.
        dialogParams = (LocalDialogParams) dialogParams.clone();
    }


    public void setDBable(String dbable) {
        this.dbable =dbable;
    }

    /**
     * 设置设备Id
     */
    public void setDeviceId(String deviceId) {
        dialogParams.setDeviceId(deviceId);
    }

    /**
     * 设置isBin参数
     * @param isBinCompiled 是否为bin
     */
    public void setIsBin(boolean isBinCompiled) {
        dialogResources.setBin(isBinCompiled);
    }


    /**
     * 设置lua资源名称
     *
     * @param luaResName lua的资源名称
     */
    public void setLuaResName(String luaResName) {
        engineConfig.setLuaName(luaResName);
    }

    /**
     * 设置消息数据
     * @param msgData 消息数据
     */
    public void setMsgData(JSONObject msgData) {
        dialogParams.setData(msgData);
    }

    /**
     * 设置消息id
     * @param msgId id
     */
    public void setMsgId(int msgId) {
        dialogParams.setMsgId(msgId);
    }

    /**
     * 设置对话资源
     * @param sdsZipName 资源列表中的sds文件名
     * @param resFileName 配置文件名
     */
    public void setResource(String sdsZipName, String resFileName) {
        this.sdsZipName = sdsZipName;
        this.resFileName = resFileName;
    }

    /**
     * 设置是否使用独立线程
     * @param isInd flag
     */
    public void setUseIndividualThread(boolean isInd) {
        engineConfig.setVerbose(isInd);
    }

    /**
     * 设置用户Id
     */
    public void setUserId(String id) {
        dialogParams.setUserId(id);
    }

    /**
     * 开始一轮对话
     */
    public void start() {
        // Reset is cleared explicitly because a clone made after reset() still has it set to true.
        dialogParams.setReset(false);
        if (speechEngine != null) {
            speechEngine.start(dialogParams);
        }
        dialogParams = (LocalDialogParams) dialogParams.clone();
    }

}
