/*
 * Configures and drives an offline DNN wakeup SpeechEngine2 from a single resource file. Setters
 * write to core (EngineConfig, including upload and temp directory options) or to params, which
 * start passes to the engine. feedData passes caller audio straight to the engine, for use with
 * setUseCustomFeed. init resolves resBin either as a resource name under the resource directory or
 * as an existing path, sets it on dnnConfig and installs that as core's native options. It then
 * initializes the engine with a WakeupDnnCallback that turns JSON results into onWakeup calls.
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
import com.quavador.config.DnnConfig;
import com.quavador.export.listeners.AILocalWakeupDnnListener;
import com.quavador.params.DnnWakeupParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线dnn唤醒引擎的主入口，开发者可使用该类创建或销毁一个实例、设置识别相关信息以及其他自定义操作。
 */
public class AILocalWakeupDnnEngine {
    static final String TAG = AILocalWakeupDnnEngine.class.getName();

    private String dbPath;

    /**
     * A bare name or a full path; setResBin and setResBinPath both write it, and init tells the
     * two apart by whether the string has a parent directory.
     */
    private String resBin;

    private EngineConfig core;

    private SpeechEngine2 speechEngine;

    private DnnConfig dnnConfig;

    private DnnWakeupParams params;

    private AILocalWakeupDnnEngine() {
        core = new EngineConfig(null, false);
        core.setUserData("localWakeup");
        dnnConfig = new DnnConfig();
        params = new DnnWakeupParams();
        speechEngine = new SpeechEngine2();
    }

    public static AILocalWakeupDnnEngine createInstance() {
        return new AILocalWakeupDnnEngine();
    }

    @Deprecated
    public static AILocalWakeupDnnEngine getInstance() {
        return new AILocalWakeupDnnEngine();
    }

    /**
     * 销毁AILocalWakeupDnnEngine实例。
     */
    public void destroy() {
        // resBin is cleared, so setResBin or setResBinPath must run again before another init.
        if (speechEngine != null) {
            speechEngine.release();
        }
        resBin = null;
    }

    /**
     * 送入音频数据，用于使用customFeed方式送音频时。
     *
     * @param data 音频数据
     */
    public void feedData(byte[] data) {
        if (speechEngine != null) {
            speechEngine.feed(data);
        }
    }

    /**
     * 在开始识别之前，需要设置相应的回调监听器并进行AILocalWakeupDnnEngine的初始化创建，该方法用于完成这一工作。
     *
     * @param context  安卓系统的Context，全局上下文
     * @param listener 唤醒回调监听，通过{@link AILocalWakeupDnnListener}参数的相应接口实现语音唤醒过程中不同状态的监听回调
     * @param appkey   应用appkey
     * @param secret   应用secret
     */
    public void init(Context context, AILocalWakeupDnnListener listener, String appkey, String secret) {
        core.setContext(context);
        core.setAppKey(appkey);
        core.setSecretKey(secret);
        core.enableProfiling(dbPath);
        String fixResBin;
        // A name with no parent, such as "wakeup.bin", becomes the only resource and resolves to
        // <resourceDir>/wakeup.bin. An empty name is logged but still registered.
        if (new File(resBin).getParent() == null) {
            if (TextUtils.isEmpty(resBin)) {
                LogConfig.error("VoiceSdk Error", "res file name not set!");
            }
            String[] resIpList = new String[]{resBin};
            core.setResourceList(resIpList);
            fixResBin = Util.getResourceDir(context) + File.separator
                    + resBin;
        } else if (new File(resBin).exists()) {
            fixResBin = resBin;
        } else {
            // A missing absolute file leaves the dnnConfig path null, which is only logged.
            fixResBin = null;
            LogConfig.error(TAG, "Model file :" + resBin + " not found !!");
        }
        dnnConfig.setResBinPath(fixResBin);
        core.setNativeOptions(dnnConfig);
        /**
         * Java层初始化
         */
        speechEngine.initEngine(new WakeupDnnCallback(listener), core);
        // The interval is set to a fixed 50 on params after the engine is initialized.
        params.setInterval(50);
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
     * 用于使用MockInputStream获取数据时。
     *
     * @param data 音频数据
     */
    public void setData(byte[] data) {
        params.setData(data);
    }

    /**
     * 设置deviceId
     *
     * @param deviceId 设备id
     */
    public void setDeviceId(String deviceId) {
        params.setDeviceId(deviceId);
    }

    /**
     * 用于设置在启用回声消除功能时需要提供的参考信号。
     *
     * @param audioPath 一个参考wav文件的路径
     */
    public void setEchoWavePath(String audioPath) {
        params.setEchoWavePath(audioPath);
    }

    /**
     * 标志是否模拟真实语音速度，用于获取数据时。
     *
     * @param speed 是否模拟真实语音速度
     */
    public void setIsSimulateSpeed(boolean speed) {
        params.setSimulateSpeed(speed);
    }

    /**
     * 重设{@link AILocalWakeupDnnListener}监听。如果在{@link AILocalWakeupDnnEngine#init(Context, com.quavador.export.listeners.AILocalWakeupDnnListener, String, String)} 中传入的监听器不符合要求，
     * 可以使用该方法重新设定监听器。
     *
     * @param listener 识别回调监听，通过{@link AILocalWakeupDnnListener}参数的相应接口实现语音识别过程中不同状态的监听回调
     */
    public void setListener(AILocalWakeupDnnListener listener) {
        // Wraps the new listener in a fresh callback and installs it on the engine in place of the
        // one from init.
        speechEngine.setListener(new WakeupDnnCallback(listener));
    }

    /**
     * 设置lua资源名字，比如en_call.lua
     *
     * @param luaResName lua资源名字
     */
    public void setLuaResName(String luaResName) {
        core.setLuaName(luaResName);
    }

    /**
     * 设置最大录音时间
     *
     * @param maxSpeechTimeS 最大录音时间
     */
    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        params.setMaxSpeechTimeS(maxSpeechTimeS);
    }

    /**
     * 通过相对地址加载模型资源。
     * <p>
     * 比如传入wakeup.bin
     *
     * @param resBin res模型文件名
     */
    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    /**
     * 设置res模型资源文件路径。
     *
     * @param resBin  res模型文件路径
     */
    public void setResBinPath(String resBin) {
        this.resBin = resBin;
    }

    /**
     * 该方法当前不做任何处理。
     *
     * @param saveAudioPath 音频保存路径
     */
    public void setSaveAudioPath(String saveAudioPath) {
    }

    /**
     * 设置是否在唤醒成功后立即停止录音
     *
     * @param stop 是否立即停止录音
     */
    public void setStopOnWakeupSuccess(boolean stop) {
        params.setStopOnWakeupSuccess(stop);
    }

    /**
     * 设置唤醒阈值。
     *
     * @param threshold 阈值
     */
    public void setThreshold(float threshold) {
        params.setThreshold(threshold);
    }

    /**
     * 设置工作目录。
     *
     * @param workingDir 工作目录
     */
    public void setTmpDir(String workingDir) {
        core.setTmpdir(workingDir);
    }

    /**
     * 设置工作文件夹的最大容量
     *
     * @param maxSize 最大容量
     */
    public void setTmpDirMaxSize(int maxSize) {
        core.setTmpdirMaxSize(maxSize);
    }

    /**
     * 是否允许上传音频
     *
     * @param uploadEnable 是否允许上传
     */
    public void setUploadEnable(boolean uploadEnable) {
        // Any call here, whether enabling or disabling upload, also sets DNN enabled on core.
        core.setDnnEnabled(true);
        core.setUploadEnabled(uploadEnable);
    }

    /**
     * 设置上传间隔(单位ms)。
     *
     * @param interval 上传间隔,单位ms
     */
    public void setUploadInterval(int interval) {
        core.setInterval(interval);
    }

    /**
     * 设置队列预留空间(KB)。
     *
     * @param queueSize 队列预留空间
     */
    public void setUploadQueueSize(int queueSize) {
        core.setQueueSize(queueSize);
    }

    /**
     * 设置数据上传服务器地址(例:http://ip:port/path)
     *
     * @param server 数据上传服务器地址
     */
    public void setUploadServer(String server) {
        core.setUploadServer(server);
    }

    /**
     * 设置使用自定义的数据提供方式，开发者需要提供自己的数据源（通过feedData方法送入）。
     *
     * @param useCustomFeed 数据提供方式是否自定义
     */
    public void setUseCustomFeed(boolean useCustomFeed) {
        params.setUseCustomFeed(useCustomFeed);
    }

    /**
     * 是否启用独立线程。
     *
     * @param enable 独立线程
     */
    public void setUseIndividualThread(boolean enable) {
        core.setVerbose(enable);
    }

    /**
     * 设置是否mock模拟，此选项用于调试目的。
     *
     * @param mock mock模拟
     */
    public void setUseMock(boolean mock) {
        params.setUseMock(mock);
    }

    /**
     * 设置用户id
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        params.setUserId(userId);
    }

    /**
     * 启用/禁用RmsChanged返回。
     */
    @Deprecated
    public void setVolEnable(boolean enable) {
        params.setVolEnable(enable);
    }

    /**
     * 用于设置唤醒词。
     *
     * @param words 唤醒词
     */
    public void setWords(String[] words) {
        params.setWords(words);
    }

    /**
     * 开始识别拾音，识别结果通过{@link AILocalWakeupDnnListener}回调处理。
     */
    public void start() {
        if (speechEngine != null) {
            speechEngine.start(params);
        }
    }

    /**
     * 停止识别或拾音。
     */
    public void stop() {
        if (speechEngine != null) {
            speechEngine.cancel();
        }
    }

    final class WakeupDnnCallback implements SpeechListener {
        private AILocalWakeupDnnListener listener;

        public WakeupDnnCallback(AILocalWakeupDnnListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReadyForSpeech() {
            LogConfig.debug(TAG, "onReadyForSpeech");
            if (listener != null) {
                listener.onReadyForSpeech();
            }
        }

        /**
         * Beginning and end of speech are not forwarded to the listener.
         */
        @Override
        public final void onBeginningOfSpeech() {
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
         * Only JSON results are handled. recordId comes from the top level; confidence and
         * wakeupWord come from "result". optDouble gives NaN and optString gives "" when a field
         * is absent, so {"recordId":"r1","result":{"wakeupWord":"hi"}} yields onWakeup("r1", NaN,
         * "hi").
         */
        @Override
        public final void onResults(AIResult results) {
            if (results.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                try {
                    JSONObject object = new JSONObject(results.getResultObject().toString());
                    String recordId = object.optString("recordId");
                    double wakeupValue = object.optJSONObject("result").optDouble("confidence");
                    String wakeupWord = object.optJSONObject("result").optString("wakeupWord");
                    if (listener != null) {
                        listener.onWakeup(recordId, wakeupValue, wakeupWord);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is printed and dropped, with no listener call.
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
        public final void onRecorderReleased() {
            if (listener != null) {
                listener.onRecorderReleased();
            }
        }

        @Override
        public final void onEndOfSpeech() {
        }
    }
}
