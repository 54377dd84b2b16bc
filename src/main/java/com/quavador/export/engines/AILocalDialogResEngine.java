/*
 * Runs a SpeechEngine2 that takes an address book as input and returns a JSON result assembled
 * from byte chunks. init registers the resource name, fills in a resource directory (by default
 * the app resource directory) and installs a bridge. start sets the address book on the params and
 * starts the engine. The bridge appends each non-final byte[] result to a buffer. On the last
 * result it delivers the whole buffer to the listener as a JSON string, then drops the buffer for
 * the next run.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.DlgResConfig;
import com.quavador.export.listeners.AIDialogListener;
import com.quavador.params.LocalDialogResParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class AILocalDialogResEngine {
    private EngineConfig engineConfig;
    private LocalDialogResParams dialogResParams;
    private DlgResConfig resourceConfig;
    private SpeechEngine2 speechEngine;
    private String resDir;
    /**
     * The name placed in the resource list at init.
     */
    private String resName;
    /**
     * Passed to enableProfiling during init; set it before init.
     */
    private String dbable;
    private AILocalDialogResEngine() {
        engineConfig = new EngineConfig(null,false);
        engineConfig.setUserData("dlgres");
        resourceConfig = new DlgResConfig();
        dialogResParams = new LocalDialogResParams();
        speechEngine = new SpeechEngine2();
    }



    private static String logTag = AILocalDialogResEngine.class.getName();

    public static AILocalDialogResEngine createInstance() {
        return new AILocalDialogResEngine();
    }

    @Deprecated
    public static AILocalDialogResEngine getInstance() {
        return new AILocalDialogResEngine();
    }

    /**
     * Forwards engine events to the listener stored on the engine and turns chunked results into
     * one JSON string.
     */
    final class DialogResCallbackBridge implements SpeechListener {
        private AILocalDialogResEngine engine;
        /**
         * Collects the byte[] chunks of one result. It is null between results and is created on
         * the first result callback.
         */
        private ByteArrayOutputStream outputBuffer;

        public DialogResCallbackBridge() {
            this.engine = AILocalDialogResEngine.this;
            this.outputBuffer = null;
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
            // With no listener set, chunks are neither buffered nor delivered.
            if (engine.listener != null) {
                if (outputBuffer == null) {
                    outputBuffer = new ByteArrayOutputStream();
                }
                // The last result's own payload is not appended; only the earlier chunks form the
                // delivered string. Example: chunks {"a": and 1} followed by a last result deliver
                // {"a":1}.
                if(result.isLast()) {
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    String resultStr = outputBuffer.toString();
                    result.setResultType(AIConstant.AIENGINE_MESSAGE_TYPE_JSON);
                    result.setResultObject(resultStr);
                    engine.listener.onResults(result);
                    // Dropped so the next run starts with an empty buffer.
                    outputBuffer = null;
                } else {
                    Object obj = result.getResultObject();
                    // Payloads that are not byte[] are ignored.
                    if(obj!=null && obj instanceof byte[]){
                        try {
                            outputBuffer.write((byte[])obj);
                        } catch (IOException e) {
                            // The catch exists because write(byte[]) declares a checked
                            // IOException.
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        @Override
        public final void onRecorderReleased() {
        }
    }

    AIDialogListener listener;

    public void cancel() {
        if (speechEngine != null) {
            speechEngine.cancel();
        }
    }

    /**
     * Clears resDir but keeps resName, so the next init falls back to the default directory unless
     * setResDir is called again.
     */
    public void destroy() {
        if (speechEngine != null) {
            speechEngine.release();
        }
        resDir = null;
    }

    public void init(Context context, AIDialogListener listener, String appKey, String secretKey) {
        this.listener = listener;
        engineConfig.setContext(context);
        engineConfig.setAppKey(appKey);
        engineConfig.setSecretKey(secretKey);
        engineConfig.enableProfiling(dbable);
        // A missing name is only logged; the list is still built with it.
        if (TextUtils.isEmpty(resName)) {
            LogConfig.error("QuavaDor Error", "dlg res resource file name not set!");
        }
        engineConfig.setResourceList(new String[]{resName});
        // A missing directory defaults to the app resource directory and is stored, so later inits
        // reuse it.
        if (TextUtils.isEmpty(resDir)) {
            LogConfig.warn(logTag, "dialog res dir path not set, use default value.");
            resDir = Util.getResourceDir(context);
        }
        resourceConfig.setResDirPath(resDir);
        engineConfig.setNativeOptions(resourceConfig);
        speechEngine.initEngine(new DialogResCallbackBridge(),engineConfig);
    }


    public void setDBable(String dbable) {
        this.dbable = dbable;
    }

    /**
     * 设置设备Id
     */
    public void setDeviceId(String deviceId) {
        dialogResParams.setDeviceId(deviceId);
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
     * 资源所在的文件夹，未设置时使用默认资源目录
     *
     * @param resDir    资源所在的文件夹
     */
    public void setResDir(String resDir) {
        this.resDir = resDir;
    }


    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setUseIndividualThread(boolean isInd) {
        engineConfig.setVerbose(isInd);
    }

    public void setUserId(String id) {
        dialogResParams.setUserId(id);
    }


    /**
     * The same params object is reused on every start; only the address book is changed here.
     */
    public void start(JSONObject addressBook) {
        dialogResParams.setAddressBook(addressBook);
        if (speechEngine != null) {
            speechEngine.start(dialogResParams);
        }
    }
}
