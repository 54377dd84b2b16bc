/*
 * Runs a speech session state machine around an AIEngine. Every public call (start, stop, cancel,
 * feed, release, setNetwork) and every callback from the recorder, VAD, wakeup handlers and engine
 * is turned into an EngineMessage posted to msgHandler, and only that handler's looper thread
 * reads or changes state. That thread creates the engine on MSG_NEW and starts it either at once
 * (custom feed or offline) or when the recorder reports MSG_RECORDER_START. It feeds audio chunks
 * and returns to STATE_NEWED when a last result, a wakeup result or an error ends the session.
 * Listener callbacks go as CallbackMessage values to mainHandler on the context's main looper, and
 * run() maps each engine record id to its request name through recordIdTypes to pick how a result
 * is handled.
 */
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
import com.quavador.JsonUtils;
import com.quavador.SerialNumberCleaner;
import com.quavador.WakeupDirectHandler;
import com.quavador.WakeupDispatcher;
import com.quavador.WakeupHandler;
import com.quavador.audio.AudioCallback;
import com.quavador.audio.AudioSource;
import com.quavador.audio.PcmFeeder;
import com.quavador.audio.AudioRecorder;
import com.quavador.common.AIConstant;
import com.quavador.common.AITimer;
import com.quavador.common.JSONResultParser;
import com.quavador.common.LogConfig;
import com.quavador.common.SharedThread;
import com.quavador.common.Util;
import com.quavador.vad.VadListener;
import com.quavador.vad.VadMessageParser;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.TimerTask;

/**
 * The class implements the engine, recorder, VAD and wakeup callback interfaces itself. Each
 * callback method only copies or boxes its arguments and posts them, so no state work happens on
 * the thread that invokes the callback.
 */
public class SpeechEngine2 implements AIEngine.aiengine_callback,
        AudioCallback, VadListener,
        WakeupDispatcher.WakeupListener, WakeupHandler.WakeupCallback {

    final static String TAG = SpeechEngine2.class.getSimpleName();
    AIEngine aiEngine;
    SpeechListener listener;
    Context context;
    EngineConfig config;
    SpeechRequestParams params;
    /**
     * Id returned by the last recorder.start. Recorder messages carrying any other id are dropped
     * as expired. It stays 0 until a recorder start assigns it, and 0 is also the id that feed()
     * attaches.
     */
    long sessionId;
    /**
     * Maps each record id from aiEngine.start to the request name from params.getName(). run()
     * reads it on the engine's callback thread and the message thread writes it, so every access
     * locks on the map itself. It is cleared on cancel and on error.
     */
    Map<String, String> recordIdTypes;
    /**
     * START messages for offline requests that arrived while a previous request was still STOPPED.
     * flushPendingMessages replays them in their original order after a result or an error.
     */
    Queue<Message> pendingMessages;
    /**
     * Apart from the constructor, only msgHandler's handleMessage assigns this, so it is always
     * read and written on one thread.
     */
    EngineState state;
    Handler msgHandler;
    /**
     * Built lazily by the first recorder-driven start and reused afterwards. The error path sets
     * it to null so that the next start builds a new one.
     */
    AudioSource recorder;
    private Handler mainHandler;
    private VadMessageParser eventHelper;
    /**
     * Looper behind msgHandler. postMessage drops every message while this is null, which is the
     * case before initEngine and after MSG_RELEASE has quit a private thread.
     */
    Looper looper;
    private WakeupHandler wakeupHandler;
    private WakeupDirectHandler dnnHandler;
    private WakeupDispatcher localAsrHandler;

    public SpeechEngine2() {
        this.pendingMessages = new LinkedList<Message>();
        this.recordIdTypes = new HashMap<String, String>();
        this.state = EngineState.STATE_IDLE;
    }

    /**
     * Picks the audio source from the current params. It returns a PcmFeeder when PCM feeding is
     * enabled; otherwise it returns an AudioRecorder built from the sample rate, interval and
     * record timeout, which reports back to this object. params must already have been set by
     * MSG_START.
     */
    final AudioSource createRecorder() {
        if (params.isPcmFeederEnabled()) {
            return PcmFeeder.create(params);
        }
        return AudioRecorder.create(
                params.getSampleRate(),
                params.getInterval(),
                params.getRecordTimeout(),
                this);
    }

    /**
     * Queues a listener callback on mainHandler. initEngine creates mainHandler before it posts
     * MSG_NEW, so the message thread never reaches this before mainHandler exists.
     */
    private void postCallback(CallbackMessage type, Object obj) {
        Message.obtain(mainHandler, type.getValue(), obj).sendToTarget();
    }

    /**
     * Messages are dropped without any log when looper is null. The public methods only check
     * msgHandler, and msgHandler stays non-null after release, so their calls are also dropped
     * once a private looper has been quit.
     */
    private void postMessage(EngineMessage type, Object obj) {
        if (looper != null) {
            Message.obtain(msgHandler, type.getValue(), obj).sendToTarget();
        }
    }

    /**
     * A wakeup VAD start is handled in the same case as a plain VAD start: both cancel the silence
     * timer and report onBeginningOfSpeech.
     */
    @Override
    public final void onVadStart() {
        postMessage(EngineMessage.MSG_WAKEUP_VAD_START, null);
    }

    @Override
    public final void onVolume(float volume) {
        postMessage(EngineMessage.MSG_VOLUME_CHANGED, volume);
    }

    /**
     * wakeupValue is not forwarded. This end only yields onEndOfSpeech and never stops the
     * session, unlike onVadEnd().
     */
    @Override
    public final void onVadEnd(int wakeupValue) {
        postMessage(EngineMessage.MSG_WAKEUP_VAD_END, null);
    }

    /**
     * Posts in two directions. The state machine learns that the recorder is live and starts the
     * engine there, while the listener gets onReadyForSpeech directly through mainHandler without
     * waiting for the message thread.
     */
    @Override
    public final void onStart(long sessionId) {
        postMessage(EngineMessage.MSG_RECORDER_START, sessionId);
        postCallback(CallbackMessage.MSG_READY_FOR_SPEECH, null);
    }

    /**
     * Copies the first size bytes into a new array, so later writes to buffer by the caller cannot
     * change audio that is already queued. The session id travels with the chunk so that chunks
     * from an earlier recorder can be discarded.
     */
    @Override
    public final void onData(long sessionId, byte[] buffer, int size) {
        byte[] tmp = new byte[size];
        System.arraycopy(buffer, 0, tmp, 0, size);
        Object[] record_msg = new Object[2];
        record_msg[0] = sessionId;
        record_msg[1] = tmp;
        postMessage(EngineMessage.MSG_RECORDER_RECEIVE_DATA, record_msg);
    }

    /**
     * Errors from this source take the same path as engine errors: the session is torn down on the
     * message thread and the listener is then told.
     */
    @Override
    public final void onError(AIError error) {
        postMessage(EngineMessage.MSG_ERROR, error);
    }

    /**
     * Wakeup results go through MSG_WAKEUP_RESULT, whose handler uses the request name to decide
     * whether the session ends.
     */
    @Override
    public final void onResult(AIResult result) {
        postMessage(EngineMessage.MSG_WAKEUP_RESULT, result);
    }

    /**
     * 设置回调监听器
     */
    public final void setListener(SpeechListener listener) {
        // mainHandler reads the listener field when it delivers each callback, so callbacks that
        // are already queued go to the new listener.
        this.listener = listener;
    }

    /**
     * 初始化引擎，创建消息处理线程并完成配置工作
     */
    public final void initEngine(SpeechListener listener, EngineConfig config) {
        this.listener = listener;
        this.config = config;
        // The context is taken from config. A null value is only logged, and setup continues.
        this.context = config.getResourceName();
        if (null == context) {
            LogConfig.error("QuavaDor Error", "context equaling null is not allowed !!!!");
        }
        // Each helper gets this engine as its callback target. run() later routes JSON results to
        // one of them by request name.
        this.eventHelper = new VadMessageParser(this);
        this.wakeupHandler = new WakeupHandler(this);
        this.dnnHandler = new WakeupDirectHandler(this);
        this.localAsrHandler = new WakeupDispatcher(this);

        // A verbose config gets a private HandlerThread named from the user data, which
        // MSG_RELEASE quits. Otherwise the looper from SharedThread is used, and release leaves
        // that looper running.
        if (this.config.isVerbose()) {
            HandlerThread thread = new HandlerThread(this.config.getUserData() + " msg handle th");
            thread.start();
            this.looper = thread.getLooper();
        } else {
            this.looper = SharedThread.getInstance().getLooper();
        }

        msgHandler = new Handler(looper) {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages reach this handler only through postMessage or flushPendingMessages,
                // and both carry EngineMessage values, so the lookup always finds a constant.
                EngineMessage usrMsg = EngineMessage.fromValue(msg.what);

                // Audio chunks and volume changes arrive once per buffer, so they are left out of
                // the transition log.
                if (usrMsg != EngineMessage.MSG_RECORDER_RECEIVE_DATA && usrMsg != EngineMessage.MSG_VOLUME_CHANGED) {

                    LogConfig.info(TAG, ">>>>>>Event: " + usrMsg.name());
                    LogConfig.info(TAG, "[Current]:" + state.name());

                }
                switch (usrMsg) {
                    case MSG_NEW:

                        // MSG_NEW only has an effect in STATE_IDLE. In any other state it only
                        // logs a warning.
                        if (state == EngineState.STATE_IDLE) {
                            aiEngine = new AIEngine();
                            // result starts at -1 and becomes 0 only when create returns a
                            // non-zero handle. A null config, a failed VAD preparation or a zero
                            // handle therefore all report onInit(-1).
                            int result = -1;

                            if (config != null) {

                                // Every listed resource and the file named by getEnable() are
                                // copied into the resource directory before the engine is created.
                                // The resource name is then rewritten to the path of the copied
                                // getEnable() file.
                                String[] resources = config.getResourceList();
                                if (resources != null && resources.length > 0) {
                                    for (String resource : resources) {
                                        Util.copyResource(context, resource);
                                    }
                                }
                                Util.copyResource(context, config.getEnable());
                                config.setResourceName(Util.getResourceDir(context) + File.separator + config.getEnable());

                                boolean isPrepared = true;
                                // A VAD preparation failure posts 70912 and skips engine creation.
                                // That MSG_ERROR is later handled in STATE_IDLE, where it is still
                                // forwarded. MSG_INIT is queued on mainHandler before the error
                                // message is even processed, so the listener sees onInit(-1) and
                                // then onError.
                                if (config.isVadReady()) {
                                    if (config.getVad().prepareResource(context) == -1) {
                                        postMessage(EngineMessage.MSG_ERROR, new AIError(70912, "VAD资源准备失败，请检查是否存放在assets目录下"));
                                        isPrepared = false;
                                    }
                                }
                                if (isPrepared) {
                                    // The serial number path is a .serialNum file inside the
                                    // directory that getResourceDir returns for the resource path
                                    // set just above.
                                    config.setSerialNumber(Util.getResourceDir(config.getResourceName()) + File.separator + ".serialNum");
                                    // 准备provision文件
                                    int ret = config.getProvision().prepareResource(context);
                                    // A -1 here posts 70913 but, unlike the VAD check, does not
                                    // prevent the engine creation below.
                                    if (ret == -1) {
                                        postMessage(EngineMessage.MSG_ERROR, new AIError(70913, "证书文件准备失败，请检查provision.file文件是否存放在assets目录下"));
                                    } else if (ret == 1) {
                                        // provision文件更新后删除本地的.serialNum文件
                                        SerialNumberCleaner.deleteSerialNumber(context);
                                    }

                                    // config is non-null inside this branch, so configJson is
                                    // always config.toString() here.
                                    String configJson = null == config ? null : config.toString();
                                    LogConfig.info(TAG, "config" + configJson);

                                    long handle = aiEngine.create(configJson, context);
                                    LogConfig.info(TAG, "AIEngine create return " + handle + ".");
                                    result = handle != 0 ? 0 : -1;
                                }
                            }

                            if (result == 0) {// 引擎创建成功后才算是真正的初始化成功
                                state = EngineState.STATE_NEWED;
                            }
                            // onInit is delivered on success and on failure. On failure the state
                            // stays IDLE, so a later MSG_NEW is still accepted.
                            postCallback(CallbackMessage.MSG_INIT, result);

                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_START:
                        // msg.obj is the object returned by params.clone() in start(), not the
                        // caller's instance.
                        SpeechRequestParams startParams = (SpeechRequestParams) msg.obj;
                        if (state == EngineState.STATE_NEWED) {
                            params = startParams;
                            // With custom feed, an online session starts the engine right
                            // away. Otherwise the engine is only started in MSG_RECORDER_START,
                            // once the recorder actually produces audio.
                            if (params.isOnline()) {
                                state = EngineState.STATE_RUNNING;
                                if (params.isUseCustomFeed()) {

                                    // 自动的添加did
                                    boolean isNative = params.getCoreProvideType().equals("native");
                                    // An empty user id is replaced from Util.getDid before params
                                    // is serialized to JSON for aiEngine.start. The same
                                    // preparation appears in the offline branch and in
                                    // MSG_RECORDER_START.
                                    if (params.getUserId().equals("")) {
                                        params.setUserId(Util.getDid(context));
                                    }

                                    // 基础库通过quality字段间接传递网络质量信息
                                    if (!isNative && params.isOnline()) {
                                        params.setQuality(Util.getNetworkQuality(context));
                                    }
                                    String json = params.toString();
                                    LogConfig.info(TAG, "SpeechParams:\t" + json);
                                    // run() cannot look up the new id between start returning and
                                    // the put below, because both hold the recordIdTypes lock.
                                    synchronized (recordIdTypes) {
                                        String recordId = aiEngine.start(json, SpeechEngine2.this);
                                        LogConfig.info(TAG, "recordId:" + recordId);

                                        // A null record id posts 70902. The state is already
                                        // RUNNING, so the error handler cancels the engine and
                                        // returns to NEWED.
                                        if (recordId == null) {
                                            postMessage(EngineMessage.MSG_ERROR, new AIError(70902, "无法启动引擎!"));
                                        } else {
                                            recordIdTypes.put(recordId, params.getName());
                                        }
                                    }
                                } else {
                                    // The recorder is reused across starts, except that a
                                    // PcmFeeder is rebuilt on every start. With PCM feeding
                                    // enabled, the very first start therefore calls createRecorder
                                    // twice.
                                    if (recorder == null) {
                                        recorder = createRecorder();
                                    }
                                    if (recorder != null) {
                                        if (recorder instanceof PcmFeeder) {
                                            recorder = createRecorder();
                                        }
                                        // The returned id becomes sessionId. The start, data and
                                        // stop messages from this recorder must carry that id to
                                        // be accepted.
                                        sessionId = recorder.start(SpeechEngine2.this);
                                    }
                                }
                            } else {

                                // 自动的添加did
                                boolean isNative = params.getCoreProvideType().equals("native");
                                if (params.getUserId().equals("")) {
                                    params.setUserId(Util.getDid(context));
                                }

                                // 基础库通过quality字段间接传递网络质量信息
                                if (!isNative && params.isOnline()) {
                                    params.setQuality(Util.getNetworkQuality(context));
                                }
                                String json = params.toString();
                                LogConfig.info(TAG, "SpeechParams:\t" + json);
                                synchronized (recordIdTypes) {
                                    String recordId = aiEngine.start(json, SpeechEngine2.this);
                                    LogConfig.info(TAG, "recordId:" + recordId);

                                    if (recordId == null) {
                                        postMessage(EngineMessage.MSG_ERROR, new AIError(70902, "无法启动引擎!"));
                                    } else {
                                        recordIdTypes.put(recordId, params.getName());
                                    }
                                }
                                if (aiEngine != null) {
                                    aiEngine.stop();
                                }
                                state = EngineState.STATE_STOPPED;
                            }
                        } else if (state == EngineState.STATE_STOPPED) {
                            // A START for an offline request arriving while the previous request
                            // is still STOPPED is kept in pendingMessages; an online START is
                            // refused. A fresh Message is built because the Looper recycles the
                            // handled msg once handleMessage returns.
                            if (startParams.isOnline()) {
                                LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                            } else {
                                Message start_msg = Message.obtain();
                                start_msg.what = msg.what;
                                start_msg.obj = msg.obj;
                                pendingMessages.add(start_msg);
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_CANCEL:
                        // Cancel is accepted in NEWED as well as during a session, so it works at
                        // any point after a successful init.
                        if (state == EngineState.STATE_RUNNING
                                || state == EngineState.STATE_STOPPED || state == EngineState.STATE_NEWED) {

                            if (aiEngine != null) {
                                aiEngine.cancel();
                            }
                            synchronized (recordIdTypes) {
                                recordIdTypes.clear();
                            }
                            if (recorder != null && recorder.isRunning()) {
                                LogConfig.info(TAG, "detect recording , stop recorder!");
                                recorder.stop();
                            }

                            // 清空可能残留的状态消息
                            for (EngineMessage innerMsg: EngineMessage.values()) {

                                if (innerMsg.getKind() == -1) {
                                    if (msgHandler.hasMessages(innerMsg.value)) {
                                        msgHandler.removeMessages(innerMsg.value);
                                        LogConfig.info(TAG, "clear message: " + innerMsg.name());
                                    }
                                }
                            }
                            state = EngineState.STATE_NEWED;
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_STOP:
                        // Only RUNNING accepts stop. With a recorder, the state stays RUNNING here
                        // and the move to STOPPED is left to MSG_RECORDER_STOPPED, which onStop
                        // posts. With custom feed no recorder event follows, so the engine is
                        // stopped at once.
                        if (state == EngineState.STATE_RUNNING) {

                            if (recorder != null && recorder.isRunning()) {
                                LogConfig.info(TAG, "detect recording , stop recorder!");
                                recorder.stop();
                            }
                            if (params.isUseCustomFeed()) {
                                state = EngineState.STATE_STOPPED;
                                if (aiEngine != null) {
                                    aiEngine.stop();
                                }
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_RELEASE:
                        // Accepted in every state except IDLE. It stops a running recorder,
                        // releases it, cancels the silence timer and deletes the engine before the
                        // looper is handled.
                        if (state != EngineState.STATE_IDLE) {

                            if (state == EngineState.STATE_RUNNING) {

                                if (recorder != null && recorder.isRunning()) {
                                    LogConfig.info(TAG, "detect recording , stop recorder!");
                                    recorder.stop();
                                }
                            }
                            if (recorder != null) {
                                recorder.release();
                            }
                            if (noSpeechTimer != null) {
                                noSpeechTimer.cancel();
                            }
                            if (aiEngine != null) {
                                aiEngine.delete();
                            }
                            state = EngineState.STATE_IDLE;
                            // getLooper() here is this Handler's own looper. Setting looper to
                            // null makes postMessage drop everything afterwards, until initEngine
                            // runs again.
                            if (looper != SharedThread.getInstance().getLooper()) {
                                getLooper().quit();
                                looper = null;
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_SET_NETWORK:
                        // The string's bytes, in the platform default charset, are passed to
                        // setOption. A null or empty string is ignored.
                        if (state != EngineState.STATE_IDLE) {
                            String networkType = (String) msg.obj;
                            if (aiEngine != null && !TextUtils.isEmpty(networkType)) {
                                aiEngine.setOption(networkType.getBytes());
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());

                        }
                        break;

                    case MSG_RECORDER_START:
                        // Compares the id boxed by onStart with sessionId. For example, if a newer
                        // start has already replaced sessionId, a start event still queued with
                        // the old id is ignored.
                        if (sessionId != ((Long) msg.obj).longValue()) {
                            LogConfig.warn(TAG, "AudioRecord callback event: MSG_RECORD_START invalid because session is expired.");

                            break;
                        }
                        // For a recorder-driven online session, this is where aiEngine.start
                        // actually happens.
                        if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {

                            // 自动的添加did
                            boolean isNative = params.getCoreProvideType().equals("native");
                            if (params.getUserId().equals("")) {
                                params.setUserId(Util.getDid(context));
                            }

                            // 基础库通过quality字段间接传递网络质量信息
                            if (!isNative && params.isOnline()) {
                                params.setQuality(Util.getNetworkQuality(context));
                            }
                            String json = params.toString();
                            LogConfig.info(TAG, "SpeechParams:\t" + json);
                            synchronized (recordIdTypes) {
                                String recordId = aiEngine.start(json, SpeechEngine2.this);
                                LogConfig.info(TAG, "recordId:" + recordId);
                                if (recordId == null) {
                                    postMessage(EngineMessage.MSG_ERROR, new AIError(70902, "无法启动引擎!"));
                                } else {
                                    recordIdTypes.put(recordId, params.getName());
                                }
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                            break;
                        }
                        // The silence timer runs only for network-enabled requests with a positive
                        // silence timeout. Any previous timer is cancelled first, so only the
                        // newest one can fire. When it fires it posts 70904 through MSG_ERROR,
                        // which ends the session.
                        if (params.isNetworkEnabled()) {
                            if (noSpeechTimer != null) {
                                noSpeechTimer.cancel();
                            }
                            noSpeechTimer = new SpeechTimeoutTask();
                            try {
                                if (params.getSilenceTimeout() > 0) {
                                    LogConfig.warn(TAG, "no Speech timeout:" + params.getSilenceTimeout());
                                    AITimer.getInstance().schedule(noSpeechTimer, params.getSilenceTimeout());
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case MSG_RECORDER_RECEIVE_DATA:
                        Object[] record_msg = (Object[]) msg.obj;
                        long dataSessionId = ((Long) record_msg[0]).longValue();
                        byte[] buffer = (byte[]) record_msg[1];
                        // feed() tags its chunks with 0, so fed audio is accepted only while
                        // sessionId is 0. Once a recorder start has stored a different id, fed
                        // chunks are discarded here.
                        if (sessionId != dataSessionId) {
                            LogConfig.warn(TAG, "AudioRecord callback event: MSG_RECORD_RECEIVE_DATA invalid because session is expired.");
                            break;
                        }
                        if (state == EngineState.STATE_RUNNING) {

                            if (aiEngine != null) {
                                // With echo channels configured, the chunk goes to aiEngine.echo
                                // along with its length instead of feed. The listener receives the
                                // same array either way.
                                if (params.hasEchoChannels()) {
                                    aiEngine.echo(buffer, buffer.length);
                                } else {
                                    aiEngine.feed(buffer);
                                }


                            }
                            postCallback(CallbackMessage.MSG_BUFFER_RECEIVED, buffer);
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;

                    case MSG_RECORDER_STOPPED:
                        if (sessionId != ((Long) msg.obj).longValue()) {
                            LogConfig.warn(TAG, "AudioRecord callback event: MSG_RECORD_STOPPED invalid because session is expired.");

                            break;
                        }
                        // The silence timer is cancelled for any current-session stop, whatever
                        // the state.
                        if (noSpeechTimer != null) {
                            noSpeechTimer.cancel();
                        }

                        // For LocalWakeupParams and LocalWakeupLocalASRParams requests, a recorder
                        // stop leaves the engine running and the state RUNNING, and only a warning
                        // is logged.
                        if (state == EngineState.STATE_RUNNING
                                && !(TextUtils.equals(params.getName(),
                                "LocalWakeupParams")
                                || TextUtils.equals(params.getName(),
                                "LocalWakeupLocalASRParams"))) {
                            state = EngineState.STATE_STOPPED;

                            if (aiEngine != null) {
                                aiEngine.stop();
                            }
                        } else {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        }
                        break;


                    case MSG_WAKEUP_VAD_START:
                    case MSG_WAKEUP_REC_VAD_START:
                    case MSG_VAD_START:
                        // Any speech start, whether from the VAD or from a wakeup handler, cancels
                        // the silence timer. The 70904 error therefore fires only when no speech
                        // begins before the timeout.
                        if (state != EngineState.STATE_RUNNING) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {

                            // 第一次检测到语音后就清除 noSpeechTimer
                            if (noSpeechTimer != null) {
                                noSpeechTimer.cancel();
                            }
                            postCallback(CallbackMessage.MSG_BEGINNING_OF_SPEECH, null);
                        }
                        break;

                    case MSG_VAD_END:
                        if (state != EngineState.STATE_RUNNING) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {

                            // With stopOnVadEnd, the VAD end closes the input: the engine and
                            // recorder are stopped and the state becomes STOPPED, and the last
                            // result later returns it to NEWED. Without it, only onEndOfSpeech is
                            // reported and audio keeps flowing.
                            if (params.isStopOnVadEnd()) {
                                if (aiEngine != null) {
                                    aiEngine.stop();
                                }
                                if (recorder != null && recorder.isRunning()) {
                                    LogConfig.info(TAG, "detect recording , stop recorder!");
                                    recorder.stop();
                                }
                                state = EngineState.STATE_STOPPED;
                            }
                            postCallback(CallbackMessage.MSG_END_OF_SPEECH, null);
                        }
                        break;

                    case MSG_WAKEUP_VAD_END:
                    case MSG_WAKEUP_REC_VAD_END:
                        if (state != EngineState.STATE_RUNNING) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {
                            postCallback(CallbackMessage.MSG_END_OF_SPEECH, null);
                        }
                        break;

                    case MSG_VOLUME_CHANGED:
                        if (state != EngineState.STATE_RUNNING) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {
                            postCallback(CallbackMessage.MSG_RMS_CHANGED, msg.obj);
                        }
                        break;

                    case MSG_AIENGINE_RESULT:
                        // Results are accepted in RUNNING and also in STOPPED, since a stopped
                        // request still delivers its final result.
                        if (state != EngineState.STATE_RUNNING && state != EngineState.STATE_STOPPED) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {
                            AIResult r = (AIResult) msg.obj;
                            postCallback(CallbackMessage.MSG_RESULTS, r);
                            // A last result ends the session: the recorder is stopped, leftover
                            // session messages are purged and the state returns to NEWED. The
                            // engine is stopped here only if it was still running.
                            if (r.isLast()) {
                                // 运行中直接返回结果, 标示自动结束
                                if (state == EngineState.STATE_RUNNING) {
                                    if (aiEngine != null) {
                                        aiEngine.stop();
                                    }
                                }

                                // 结束录音
                                if (recorder != null && recorder.isRunning()) {
                                    LogConfig.info(TAG, "detect recording , stop recorder!");
                                    recorder.stop();
                                }

                                // 清空可能残留的状态消息
                                for (EngineMessage innerMsg: EngineMessage.values()) {

                                    if (innerMsg.getKind() == -1) {
                                        if (msgHandler.hasMessages(innerMsg.value)) {
                                            msgHandler.removeMessages(innerMsg.value);
                                            LogConfig.info(TAG, "clear message: " + innerMsg.name());
                                        }
                                    }
                                }
                                state = EngineState.STATE_NEWED;
                            }
                            // Pending STARTs are replayed after every result, not only the last.
                            // If the state is still STOPPED, a replayed offline START is put back
                            // into pendingMessages and waits for a later result.
                            flushPendingMessages();
                        }
                        break;

                    case MSG_ERROR:
                        // In RUNNING or STOPPED the session is torn down and the recorder dropped,
                        // so the next start builds a fresh one. Purging kind -1 messages also
                        // discards any further MSG_ERROR already queued. In NEWED only a warning
                        // is logged.
                        if (state != EngineState.STATE_IDLE) {
                            if (state == EngineState.STATE_RUNNING
                                    || state == EngineState.STATE_STOPPED) {

                                if (aiEngine != null) {
                                    aiEngine.cancel();
                                }
                                synchronized (recordIdTypes) {
                                    recordIdTypes.clear();
                                }
                                if (recorder != null && recorder.isRunning()) {
                                    LogConfig.info(TAG, "detect recording , stop recorder!");
                                    recorder.stop();
                                }
                                recorder = null;

                                // 清空可能残留的状态消息
                                for (EngineMessage innerMsg: EngineMessage.values()) {

                                    if (innerMsg.getKind() == -1) {
                                        if (msgHandler.hasMessages(innerMsg.value)) {
                                            msgHandler.removeMessages(innerMsg.value);
                                            LogConfig.info(TAG, "clear message: " + innerMsg.name());
                                        }
                                    }
                                }
                                state = EngineState.STATE_NEWED;
                                // Pending STARTs are sent to the front of the queue, ahead of
                                // anything posted in the meantime.
                                flushPendingMessages();
                            } else {
                                LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                            }
                        }
                        // The listener gets onError in every state, including IDLE.
                        postCallback(CallbackMessage.MSG_ERROR, msg.obj);
                        break;
                    case MSG_WAKEUP_RESULT:

                        if (state != EngineState.STATE_RUNNING && state != EngineState.STATE_STOPPED) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {
                            AIResult result = (AIResult) msg.obj;
                            postCallback(CallbackMessage.MSG_RESULTS, result);
                            // The wakeup session ends in two cases: a LocalWakeupParams or
                            // LocalWakeupDnnParams request with stopOnVadEnd set, or a
                            // LocalWakeupLocalASRParams request once its last result arrives.
                            // Otherwise the state is left unchanged.
                            boolean condition1 = (TextUtils.equals(params.getName(),
                                    "LocalWakeupParams") || TextUtils.equals(params.getName(),
                                    "LocalWakeupDnnParams"))
                                    && params.isStopOnVadEnd();
                            boolean condition2 = TextUtils.equals(params.getName(),
                                    "LocalWakeupLocalASRParams") && result.isLast();

                            if ((condition1 || condition2)) {
                                // 结束录音
                                if (recorder != null && recorder.isRunning()) {
                                    LogConfig.info(TAG, "detect recording , stop recorder!");
                                    recorder.stop();
                                }
                                if (aiEngine != null) {
                                    aiEngine.stop();
                                }

                                // 清空可能残留的状态消息
                                for (EngineMessage innerMsg: EngineMessage.values()) {

                                    if (innerMsg.getKind() == -1) {
                                        if (msgHandler.hasMessages(innerMsg.value)) {
                                            msgHandler.removeMessages(innerMsg.value);
                                            LogConfig.info(TAG, "clear message: " + innerMsg.name());
                                        }
                                    }
                                }
                                // Unlike the engine result path, this path does not replay pending
                                // messages.
                                state = EngineState.STATE_NEWED;
                            }
                        }

                        break;

                    case MSG_WAKEUP_REC_RESULT:
                        if (state != EngineState.STATE_RUNNING && state != EngineState.STATE_STOPPED) {
                            LogConfig.warn(TAG, "Invalid State：" + state.name() + " when MSG: " + usrMsg.name());
                        } else {
                            AIResult r = (AIResult) msg.obj;
                            // The engine is stopped only on a last result. The recorder stop,
                            // message purge and return to NEWED happen on every result that
                            // reaches this branch.
                            if (r.isLast()) {
                                if (aiEngine != null) {
                                    aiEngine.stop();
                                }
                            }
                            postCallback(CallbackMessage.MSG_RESULTS, r);

                            // 结束录音
                            if (recorder != null && recorder.isRunning()) {
                                LogConfig.info(TAG, "detect recording , stop recorder!");
                                recorder.stop();
                            }

                            // 清空可能残留的状态消息
                            for (EngineMessage innerMsg: EngineMessage.values()) {

                                if (innerMsg.getKind() == -1) {
                                    if (msgHandler.hasMessages(innerMsg.value)) {
                                        msgHandler.removeMessages(innerMsg.value);
                                        LogConfig.info(TAG, "clear message: " + innerMsg.name());
                                    }
                                }
                            }
                            state = EngineState.STATE_NEWED;
                        }

                        break;
                }

                if (usrMsg != EngineMessage.MSG_RECORDER_RECEIVE_DATA
                        && usrMsg != EngineMessage.MSG_VOLUME_CHANGED) {

                    LogConfig.info(TAG, "[Next]:\t" + state.name());
                }
            }
        };
        // When Util reports unit testing, callbacks run on a separate HandlerThread instead of the
        // context's main looper.
        boolean isUnitTest = Util.isUnitTesting();
        Looper mainLooper = context.getMainLooper();
        // ///// for unit test //////
        if (isUnitTest) {
            HandlerThread thread = new HandlerThread("handlerThread-SpeechEngine");
            thread.start();
            mainLooper = thread.getLooper();
        }
        // ///// for unit test //////
        mainHandler = new Handler(mainLooper) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                CallbackMessage usrMsg = CallbackMessage.fromValue(msg.what);
                switch (usrMsg) {
                    case MSG_INIT:
                        listener.onInit(((Integer) msg.obj).intValue());
                        break;
                    case MSG_BEGINNING_OF_SPEECH:
                        listener.onBeginningOfSpeech();
                        break;
                    case MSG_BUFFER_RECEIVED:
                        byte[] buffer = (byte[]) msg.obj;
                        listener.onBufferReceived(buffer);
                        break;
                    case MSG_END_OF_SPEECH:
                        listener.onEndOfSpeech();
                        break;
                    case MSG_RECORED_STOPPED:
                        break;
                    case MSG_RECORED_RELEASED:
                        listener.onRecorderReleased();
                        break;
                    case MSG_ERROR:
                        listener.onError((AIError) msg.obj);
                        break;
                    case MSG_READY_FOR_SPEECH:
                        listener.onReadyForSpeech();
                        break;
                    case MSG_RESULTS:
                        listener.onResults((AIResult) msg.obj);
                        break;
                    case MSG_RMS_CHANGED:
                        listener.onRmsChanged(((Float) msg.obj).floatValue());
                        break;
                }
            }
        };
        // Posted last, so that both msgHandler and mainHandler exist before the message thread
        // creates the engine and posts MSG_INIT.
        postMessage(EngineMessage.MSG_NEW, null);
    }

    /**
     * The pending silence timer. A new one is created at each recorder start; it is cancelled on
     * speech start, on a current-session recorder stop and on release.
     */
    SpeechTimeoutTask noSpeechTimer = null;

    /**
     * 启动引擎
     *
     * @see com.quavador.speech.SpeechRequestParams
     */
    public final void start(SpeechRequestParams params) {
        // params.clone() is queued instead of the caller's object. If cloning throws, the
        // exception is printed and no start is posted.
        if (msgHandler != null) {
            try {
                postMessage(EngineMessage.MSG_START, params.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            LogConfig.error(TAG, "must init engine before call start!");
        }

    }

    /**
     * Applied on the message thread in any state except IDLE.
     */
    public final void setNetwork(String networkType) {
        if (msgHandler != null) {
            postMessage(EngineMessage.MSG_SET_NETWORK, networkType);
        } else {
            LogConfig.error(TAG, "must init engine before call opt!");
        }
    }

    /**
     * 开发者手动将数据传入引擎
     */
    public final void feed(byte[] audioData) {
        // Fed chunks reuse the recorder data path with session id 0. audioData is queued as given,
        // without a copy, so the caller must not change it before it is handled. Fed audio reaches
        // the engine only in STATE_RUNNING.
        if (msgHandler != null) {
            Object[] record_msg = new Object[2];
            record_msg[0] = 0l;
            record_msg[1] = audioData;
            postMessage(EngineMessage.MSG_RECORDER_RECEIVE_DATA, record_msg);
        } else {
            LogConfig.error(TAG, "must init engine before call feed!");
        }
    }

    @Override
    public final void onWakeupStart() {
        postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_START, null);
    }

    @Override
    public final void onWakeupEnd(int cause) {
        // Cause values above 4 post true, exactly 4 posts false, and anything below 4 posts
        // nothing; for example, cause 3 produces no end event. The handler reports end of speech
        // for either boolean.
        if (cause > 4) {
            postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_END, true);
        } else if (cause == 4) {
            postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_END, false);
        }
    }

    @Override
    public final void onStop(long session_id) {
        // The session id lets the state machine ignore a stop coming from an older recorder.
        postMessage(EngineMessage.MSG_RECORDER_STOPPED, session_id);
        postCallback(CallbackMessage.MSG_RECORED_STOPPED, null);
    }

    @Override
    public final void onWakeupResult(AIResult result) {
        postMessage(EngineMessage.MSG_WAKEUP_REC_RESULT, result);
    }

    /**
     * Calls aiEngine on the caller's thread. aiEngine is assigned only when MSG_NEW has been
     * handled, so this may be called only after that point.
     */
    public final String getOption(int option) {
        return aiEngine.getOption(option);
    }

    @Override
    public final void onEnd() {
        // The listener receives onRecorderReleased through mainHandler.
        postMessage(EngineMessage.MSG_RECORDER_RELEASED, null);
        postCallback(CallbackMessage.MSG_RECORED_RELEASED, null);
    }

    /**
     * 停止引擎
     */
    public final void stop() {
        if (msgHandler != null) {
            postMessage(EngineMessage.MSG_STOP, null);
        } else {
            LogConfig.error(TAG, "must init engine before call stop!");
        }
    }

    /**
     * 检测到语音活动
     */
    @Override
    public final void onVadStart2() {
        postMessage(EngineMessage.MSG_VAD_START, null);
    }

    /**
     * 静音停止
     */
    @Override
    public final void onVadEnd() {
        postMessage(EngineMessage.MSG_VAD_END, null);
    }

    /**
     * 取消引擎，中止会话
     */
    public final void cancel() {
        // MSG_CANCEL is queued behind messages already waiting, so chunks and results posted
        // earlier are still handled before the cancel takes effect.
        if (msgHandler != null) {
            postMessage(EngineMessage.MSG_CANCEL, null);
        } else {
            LogConfig.error(TAG, "must init engine before call cancel!");
        }
    }

    /**
     * 释放引擎，会同时销毁录音机
     */
    public final void release() {
        // When the engine uses a private thread, looper becomes null after this is handled, and
        // later public calls are then dropped by postMessage.
        if (msgHandler != null) {
            postMessage(EngineMessage.MSG_RELEASE, null);
        } else {
            LogConfig.error(TAG, "must init engine before call release!");
        }
    }

    /**
     * Like getOption, this needs MSG_NEW to have run so that aiEngine is set.
     */
    public final long getEngineHandle() {
        return aiEngine.getHandle();
    }

    /**
     * Each message is sent to the front of the queue, so sending them in reverse keeps their
     * original order. For example, pending [A, B] is pushed as A then B, popped as B then A, and
     * the queue ends up starting A, B.
     */
    protected final void flushPendingMessages() {
        Stack<Message> temp = new Stack<Message>();

        while (!pendingMessages.isEmpty()) {
            temp.push(pendingMessages.remove());
        }
        while (!temp.isEmpty()) {
            msgHandler.sendMessageAtFrontOfQueue(temp.pop());
        }
    }

    /**
     * Removes results already posted to the main looper but not yet delivered. Other callback
     * types stay queued.
     */
    public final void cancelResults() {
        if (mainHandler != null) {
            mainHandler.removeMessages(CallbackMessage.MSG_RESULTS.getValue());
        }
    }

    @Override
    public int run(byte[] recordId, int messageType, byte[] buff, int size) {

        int result = 0; //未做任何处理,不阻挡后续流程
        // trim() removes leading and trailing characters up to U+0020, including NUL padding, so
        // such padding never becomes part of the lookup key.
        String rid = new String(recordId).trim();

        byte[] data = new byte[size];
        System.arraycopy(buff, 0, data, 0, size);

        String actualRequestType;
        synchronized (recordIdTypes) {
            actualRequestType = recordIdTypes.get(rid);
            // Ids are missing from the map once a cancel or error has cleared it. An error JSON is
            // still forwarded in that case; any other message is dropped with -1.
            if (TextUtils.isEmpty(actualRequestType)) {
                LogConfig.warn(TAG, "recordid not found in recordId-queryType map, unknown type!");

                if (messageType == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                    String err = Util.newUTF8String(data);
                    if (JsonUtils.isErrorResponse(err)) {
                        AIError error = new AIError(Util.newUTF8String(data), rid);
                        postMessage(EngineMessage.MSG_ERROR, error);
                        return -1;
                    }
                }
                return -1;
            }
        }

        if (messageType == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            String callback = Util.newUTF8String(data);
            //在线需要拦截VAD
            if (params.isOnline() && eventHelper.handleMessage(callback)) {
                result = -1;
            } else if (JsonUtils.isErrorResponse(callback)) {
                result = -1;
                postMessage(EngineMessage.MSG_ERROR, new AIError(Util.newUTF8String(data), rid));
            } else {

                LogConfig.info(TAG, "callback:" + new String(data).trim());

                // Wakeup requests hand their JSON to the matching helper, which calls back into
                // this engine. All other requests become an AIResult posted as
                // MSG_AIENGINE_RESULT.
                if (TextUtils.equals(actualRequestType, "LocalWakeupParams")) {
                    wakeupHandler.handleResult(callback);
                } else if (TextUtils.equals(actualRequestType,
                        "LocalWakeupLocalASRParams")) {
                    localAsrHandler.handleWakeupResult(callback);
                } else if (TextUtils.equals(actualRequestType,
                        "LocalWakeupDnnParams")) {
                    dnnHandler.handleResult(callback);
                } else {
                    AIResult r = AIResult.bundleResults(messageType, rid, data);

                    JSONResultParser json_result = new JSONResultParser(r.getResultObject().toString());
                    // An eof of 1 marks the last result. A partial result with eof 0 leaves the
                    // session running, while eof 1 sends it back to NEWED.
                    if (json_result.getEof() == 1) {
                        r.setLast(true);
                    } else {
                        r.setLast(false);
                    }
                    postMessage(EngineMessage.MSG_AIENGINE_RESULT, r);
                }
            }
        } else if (messageType == AIConstant.AIENGINE_MESSAGE_TYPE_BIN) {
            AIResult r = AIResult.bundleResults(messageType, rid, data);
            // A zero-length binary chunk marks the end of the binary stream.
            if (size == 0) {
                r.setLast(true);
            } else {
                r.setLast(false);
            }
            postMessage(EngineMessage.MSG_AIENGINE_RESULT, r);
        }
        return result;
    }

    /**
     * 无语音超时任务，超时后上报错误
     */

    final class SpeechTimeoutTask extends TimerTask {
        private SpeechEngine2 outer = SpeechEngine2.this;

        @Override
        public final void run() {
            // Runs on the timer's thread, so it only posts. The message thread then tears the
            // session down through MSG_ERROR, and the listener receives 70904.
            outer.postMessage(EngineMessage.MSG_ERROR, new AIError(70904, "没有检测到语音"));
            LogConfig.warn(TAG, "no speech timeout!");
        }
    }

    /**
     * IDLE until the engine is created, NEWED between sessions, RUNNING while input is being fed,
     * and STOPPED after input ended while results are awaited.
     */
    public enum EngineState {
        STATE_IDLE, STATE_NEWED, STATE_RUNNING, STATE_STOPPED, STATE_ERROR,
    }

    /**
     * Kind 1 marks lifecycle requests from the public methods. Kind -1 marks session events, which
     * cancel, errors and finished sessions purge from msgHandler's queue.
     */
    public enum EngineMessage {

        MSG_NEW(1, 1), MSG_START(2, 1), MSG_CANCEL(3, 1), MSG_STOP(4, 1), MSG_RELEASE(5, 1),

        MSG_RECORDER_STOPPED(6, -1), MSG_RECORDER_RELEASED(7, -1),

        MSG_VAD_START(9, -1), MSG_VAD_END(10, -1), MSG_VOLUME_CHANGED(11, -1),

        MSG_ERROR(12, -1), MSG_AIENGINE_RESULT(13, -1),

        MSG_RECORDER_START(14, -1), MSG_RECORDER_RECEIVE_DATA(15, -1),

        MSG_WAKEUP_RESULT(16, -1),

        MSG_WAKEUP_VAD_START(17, -1), MSG_WAKEUP_VAD_END(18, -1),

        MSG_WAKEUP_REC_VAD_START(19, -1), MSG_WAKEUP_REC_VAD_END(20, -1),

        MSG_WAKEUP_REC_RESULT(21, -1),

        MSG_SET_NETWORK(22, -1);

        EngineMessage(int val, int kind) {
            this.value = val;
            this.kind = kind;
        }

        /**
         * Performs a linear search over the constants and returns null for a value that no
         * constant carries.
         */
        public static EngineMessage fromValue(int i) {
            for (EngineMessage en : EngineMessage.values()) {
                if (i == en.value) {
                    return en;
                }
            }
            return null;
        }

        private int value;
        // kind:1为生命周期控制消息,kind:-1的消息在会话结束时会被清除
        private int kind;

        public final int getValue() {
            return this.value;
        }

        public final int getKind() {
            return kind;
        }
    }

    /**
     * Sets the what values for mainHandler. The numbering is separate from EngineMessage because
     * each handler has its own queue.
     */
    public enum CallbackMessage {
        MSG_INIT(1),
        MSG_BEGINNING_OF_SPEECH(2),
        MSG_END_OF_SPEECH(3),
        MSG_BUFFER_RECEIVED(4),
        MSG_RECORED_RELEASED(5),
        MSG_ERROR(6),
        MSG_READY_FOR_SPEECH(7),
        MSG_RESULTS(8),
        MSG_RMS_CHANGED(9),
        MSG_RECORED_STOPPED(10);

        CallbackMessage(int val) {
            this.value = val;
        }

        /**
         * Performs a linear search and returns null for an unknown value.
         */
        public static CallbackMessage fromValue(int i) {
            for (CallbackMessage ms : CallbackMessage.values()) {
                if (i == ms.value) {
                    return ms;
                }
            }
            return null;
        }

        private int value;

        public final int getValue() {
            return this.value;
        }
    }
}
