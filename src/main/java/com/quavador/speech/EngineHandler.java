/*
 * Runs the speech session as a state machine on the engine looper. Each message may come from a
 * SpeechEngine public call, a recorder or VAD callback, a timer or an engine result callback. It
 * is checked against the current state, then acts on the shared SpeechEngine fields and may post
 * further engine messages or listener events. The usual path is IDLE to NEWED on init, NEWED to
 * RUNNING on start, RUNNING to STOPPED when recording ends, and back to NEWED once results are
 * merged or the session is cancelled or fails; release returns to IDLE. Recorder callbacks carry a
 * session id and are dropped when it no longer matches the current recording.
 */
package com.quavador.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.LogConfig;
import com.quavador.common.SharedThread;
import com.quavador.speech.SpeechEngine.EngineEvent;
import com.quavador.speech.SpeechEngine.EngineState;
import com.quavador.speech.SpeechEngine.ListenerEvent;

/**
 * The Class EngineHandler.
 */
final class EngineHandler extends Handler {
    /**
     * The engine whose package-private fields (engines, params, results, timers, flags) this
     * handler reads and changes directly; its state field is assigned only in this handler.
     */
    private SpeechEngine outer;

    /**
     * The looper is either a dedicated HandlerThread or the SharedThread looper, chosen in
     * SpeechEngine.init; messages run one at a time on it, so the state checks below never race
     * with each other.
     */
    EngineHandler(SpeechEngine speechEngine, Looper looper) {
        super(looper);
        this.outer = speechEngine;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        EngineEvent event = EngineEvent.fromCode(msg.what);
        // Audio-data and volume messages are left out of the before/after state trace logged here
        // and at the end of the method.
        if (event != EngineEvent.MSG_RECORD_RECEIVE_DATA
                && event != EngineEvent.MSG_VOLUME_CHANGED) {
            LogConfig.debug(SpeechEngine.TAG, "***Event: " + event.name());
            LogConfig.debug(SpeechEngine.TAG, "Current:" + outer.state.name());
        }
        // Almost every case checks the state first; a message arriving in a state it does not
        // accept is only logged through logInvalidState and changes nothing.
        switch (event) {
            case MSG_NEW:
                // MSG_NEW is posted from init; a failed initialisation leaves the state IDLE,
                // where start, stop and cancel are all rejected.
                if (outer.state == EngineState.STATE_IDLE) {
                    if (outer.cloudEnabled) {
                        outer.cloudEngine = new AIEngine();
                    }
                    outer.localEngine = new AIEngine();

                    // initEngines fails (-1) when either engine cannot be created; a null cloud
                    // engine is skipped.
                    EngineConfig[] configs = {outer.cloudConfig, outer.localConfig};
                    AIEngine[] engines = {outer.cloudEngine, outer.localEngine};

                    // Besides returning 0 or -1, initEngines may post MSG_ERROR for provision or
                    // VAD resource problems, and the MSG_ERROR case acts only in RUNNING or
                    // STOPPED.
                    int ret = outer.initEngines(configs, engines);
                    if (ret == 0) {
                        outer.state = EngineState.STATE_NEWED;
                    }
                    // The code reaches the listener's onInit: 0 with the state now NEWED, or -1
                    // with the state still IDLE.
                    outer.postUiMessage(ListenerEvent.MSG_INIT, ret);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_START:
                if (outer.state == EngineState.STATE_NEWED) {
                    outer.state = EngineState.STATE_RUNNING;
                    // Clears a cloud failure left from the previous session so this one feeds and
                    // waits for the cloud engine again.
                    outer.cloudFailed = false;
                    // With custom feed no recorder start event will arrive, so both requests start
                    // here; in mic mode they start when MSG_RECORD_START arrives for this
                    // recording.
                    if (outer.mainParams.isUseCustomFeed()) {// no mic mode
                        outer.startWithParams(outer.mainParams, outer.localEngine);
                        if (outer.cloudEnabled) {
                            outer.startWithParams(outer.cloudParams, outer.cloudEngine);
                        }
                    } else {// mic mode
                        if (outer.recorder == null) {
                            // The recorder is created once and reused by later sessions until
                            // release.
                            outer.recorder = outer.createRecorder();
                        }
                        // startRecorder stores the session id returned by the recorder; recorder
                        // callbacks carry that id and are compared with it below.
                        outer.startRecorder();
                        // A WAV writer is created only when mainParams has a non-empty request id,
                        // which serves as the file path.
                        outer.createWavWriter();
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_CANCEL:
                // Cancel is also accepted in NEWED, so calling it before a session runs or after
                // one has finished still resets everything.
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED
                        || outer.state == EngineState.STATE_NEWED) {
                    if (outer.cloudEnabled) {
                        SpeechEngine.cancelEngine(
                                outer.cloudEngine);
                    }
                    SpeechEngine.cancelEngine(
                            outer.localEngine);

                    // Cancelling the cloud timer keeps a pending CloudTimeoutTask from posting
                    // MSG_CLOUD_FAILED after the cancel.
                    outer.cancelCloudTimer();
                    // The result callback run() reads recordIds under the same lock; once the map
                    // is emptied, late results from the cancelled requests fail its lookup and are
                    // discarded.
                    synchronized (outer.recordIds) {
                        outer.recordIds.clear();
                    }
                    outer.stopRecorder();
                    // Removes queued callback events (priority -1) such as audio data, results and
                    // cloud failures, while queued user commands (priority 1) stay.
                    outer.clearPendingMessages();
                    // Back to NEWED, so a new start is accepted without initialising again.
                    outer.state = EngineState.STATE_NEWED;
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_ERROR:
                AIError error = (AIError) msg.obj;
                LogConfig.warn(SpeechEngine.TAG, error.toString());
                // Errors in IDLE, before a successful init or after release, are dropped without
                // an invalid-state log.
                if (outer.state == EngineState.STATE_IDLE) {
                    break;
                }
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    // MSG_CLOUD_FAILED is posted with false because the engine is already
                    // cancelled here, so that case only cancels the cloud timer and merges any
                    // local result already held.
                    if (error.isNetWorkError()
                            || error.getErrId() == 500
                            || error.getErrId() == 400) {
                        // network or server error: only the cloud engine is given up
                        outer.cloudFailed = true;
                        SpeechEngine.cancelEngine(outer.cloudEngine);
                        outer.postEngineMessage(EngineEvent.MSG_CLOUD_FAILED,
                                false);
                    } else {
                        // Any other error goes to the listener's onError and ends the session like
                        // MSG_CANCEL; cancelEngine skips a null cloud engine, so cloudEnabled need
                        // not be checked.
                        outer.postUiMessage(ListenerEvent.MSG_ERROR, msg.obj);
                        SpeechEngine.cancelEngine(
                                outer.cloudEngine);
                        SpeechEngine.cancelEngine(
                                outer.localEngine);
                        outer.cancelCloudTimer();
                        synchronized (outer.recordIds) {
                            outer.recordIds.clear();
                        }
                        outer.stopRecorder();
                        outer.clearPendingMessages();
                        outer.state = EngineState.STATE_NEWED;
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_STOP:
                if (outer.state == EngineState.STATE_RUNNING) {
                    // In mic mode stopping the recorder is all this case does; the engines are
                    // stopped when MSG_RECORDER_STOPPED arrives for this recording.
                    outer.stopRecorder();
                    if (outer.mainParams.isUseCustomFeed()) {// if is no mic case
                        // Custom feed has no recorder stop event, so the engines are stopped and
                        // the state advanced right here.
                        outer.state = EngineState.STATE_STOPPED;
                        SpeechEngine.stopEngine(outer.localEngine);
                        if (outer.cloudEnabled && !outer.cloudFailed) {
                            SpeechEngine.stopEngine(outer.cloudEngine);
                            // The timer bounds the wait for the cloud's final result to
                            // cloudTimeout ms (1000 by default); when it fires, MSG_CLOUD_FAILED
                            // with true cancels the cloud engine.
                            outer.startCloudTimer();
                        }
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_RELEASE:
                if (outer.state == EngineState.STATE_IDLE) {// idle
                    outer.logInvalidState(event);
                    break;
                }
                if (outer.state == EngineState.STATE_RUNNING) {
                    outer.stopRecorder();
                }
                outer.releaseRecorder();
                outer.cancelNoSpeechTimer();
                // releaseEngine skips a null engine, so a cloud engine never created with cloud
                // disabled causes no delete call.
                SpeechEngine.releaseEngine(outer.cloudEngine);
                SpeechEngine.releaseEngine(outer.localEngine);
                outer.state = EngineState.STATE_IDLE;// reset state to idle
                // A dedicated looper, created in init when localConfig.isVerbose(), is quit and
                // engineLooper cleared, after which postEngineMessage drops every message; the
                // shared looper keeps running.
                if (getLooper() != SharedThread.getInstance().getLooper()) {// own looper thread: quit it
                    getLooper().quit();
                    outer.engineLooper = null;
                }
                break;
            case MSG_RECORDER_STOPPED:
                // The id comes from the recorder's onStop; a stop from an earlier recording is
                // ignored so it cannot end the current session.
                if (outer.sessionId != (Long) msg.obj) {
                    LogConfig.warn(SpeechEngine.TAG,
                            "AudioRecord callback event: MSG_RECORD_STOPPED invalid because session is expired.");
                    break;
                }
                if (outer.state == EngineState.STATE_RUNNING) {
                    // End of recording: both engines are stopped, the cloud wait is timed as in
                    // MSG_STOP, and the WAV file, if one is open, is closed.
                    outer.state = EngineState.STATE_STOPPED;
                    if (!outer.cloudFailed && outer.cloudEnabled) {
                        SpeechEngine.stopEngine(outer.cloudEngine);
                    }
                    SpeechEngine.stopEngine(outer.localEngine);
                    if (outer.cloudEnabled && !outer.cloudFailed) {
                        outer.startCloudTimer();
                    }
                    outer.closeWavFile();
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_RECORDER_RELEASED:
                // An earlier recording released late must not cancel the current session's timer.
                if (outer.sessionId != (Long) msg.obj) {
                    break;
                }
                outer.cancelNoSpeechTimer();
                break;
            case MSG_VOLUME_CHANGED:
                // Volume arrives as a boxed float and is forwarded only while the session is
                // running.
                if (outer.state == EngineState.STATE_RUNNING) {
                    outer.postUiMessage(ListenerEvent.MSG_RMS_CHANGED, msg.obj);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_VAD_END:
                if (outer.state == EngineState.STATE_RUNNING) {
                    if (outer.mainParams.isVadEnabled()) {
                        outer.stopRecorder();
                    }//本地vad自动停止录音
                    // Custom feed (no mic) closes the engines on VAD end; mic mode leaves them
                    // running until the recorder reports it has stopped.
                    if (outer.mainParams.isUseCustomFeed()) {// 无麦克风模式，则关闭引擎，mic模式不关闭
                        outer.state = EngineState.STATE_STOPPED;
                        SpeechEngine.stopEngine(outer.localEngine);
                        if (outer.cloudEnabled && !outer.cloudFailed) {
                            SpeechEngine.stopEngine(outer.cloudEngine);
                            outer.startCloudTimer();
                        }
                    }
                    // End of speech is reported in both modes.
                    outer.postUiMessage(ListenerEvent.MSG_END_OF_SPEECH, null);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_VAD_START:
                if (outer.state == EngineState.STATE_RUNNING) {
                    // Speech was detected, so the no-speech timer is cancelled before it can post
                    // its MSG_ERROR.
                    outer.cancelNoSpeechTimer();
                    outer.postUiMessage(ListenerEvent.MSG_BEGINNING_OF_SPEECH, null);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_RECORD_START:
                if (outer.sessionId != (Long) msg.obj) {
                    LogConfig.warn(SpeechEngine.TAG,
                            "AudioRecord callback event: MSG_RECORD_START invalid because session is expired.");
                    break;
                }
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    // Earlier results and parsers are cleared first so a merge in this session
                    // cannot pick up the previous session's results.
                    outer.clearResults();
                    // Each start stores its record id in recordIds under the engine's handle;
                    // run() uses that map to route results as MSG_LOCAL_RESULT or
                    // MSG_CLOUD_RESULT.
                    outer.startWithParams(outer.mainParams, outer.localEngine);
                    if (outer.cloudEnabled) {
                        outer.startWithParams(outer.cloudParams, outer.cloudEngine);
                    }
                    // The no-speech timer runs only when networking is enabled, and
                    // startNoSpeechTimer schedules it only for a silence timeout above 0.
                    if (outer.mainParams.isNetworkEnabled()) {
                        outer.startNoSpeechTimer();
                    }
                    outer.postUiMessage(ListenerEvent.MSG_READY_FOR_SPEECH, null);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_CLOUD_FAILED:
                // NEWED is accepted so a cloud failure reported after the session has already
                // returned to NEWED still sets cloudFailed.
                if (outer.state == EngineState.STATE_NEWED// state may be new
                        || outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    // true comes from CloudTimeoutTask, when the cloud engine is still running and
                    // must be cancelled; false comes from the MSG_ERROR case, which has already
                    // cancelled it, so only the timer is stopped.
                    boolean needResetEngine = (Boolean) msg.obj;
                    if (needResetEngine) {
                        LogConfig.debug("", "before cancel");
                        SpeechEngine.cancelEngine(outer.cloudEngine);
                        LogConfig.debug("", "after cancel");
                    } else {
                        outer.cancelCloudTimer();
                    }
                    outer.cloudFailed = true;
                    // A local result that was waiting for the cloud is merged now; for example,
                    // after the 1000 ms timeout with only localResult set, mergeResults without a
                    // merge rule returns the local result.
                    if (outer.localResult != null) {
                        outer.postEngineMessage(EngineEvent.MSG_MERGE_RESULT, null);
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_RECORD_RECEIVE_DATA:
                // Mic buffers carry the recorder's session id in slot 0 and the copied audio in
                // slot 1; feedAudio puts 0 in slot 0.
                Object[] objs = (Object[]) msg.obj;
                long currentSessionId = (Long) objs[0];
                if (outer.sessionId != currentSessionId) {
                    LogConfig.warn(SpeechEngine.TAG,
                            "AudioRecord callback event: MSG_RECORD_RECEIVE_DATA invalid because session is expired.");
                    break;
                }
                byte[] data = (byte[]) objs[1];
                if (outer.state == EngineState.STATE_RUNNING) {
                    // The cloud engine is fed only while cloud is enabled and has not failed;
                    // feedEngine passes data to echo instead of feed when mainParams has echo
                    // channels.
                    if (!outer.cloudFailed && outer.cloudEnabled) {
                        outer.feedEngine(outer.cloudEngine, data);
                    }
                    outer.feedEngine(outer.localEngine, data);
                    // Each accepted buffer also goes to the listener and, when a request id is
                    // set, to the WAV file.
                    outer.postUiMessage(ListenerEvent.MSG_BUFFER_RECEIVED, data);
                    outer.saveWavData(data);
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_CLOUD_RESULT:
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    AIResult cloudAIResult = (AIResult) msg.obj;
                    // isLast was set in run() from the result's eof flag; non-final cloud results
                    // go straight to the listener.
                    if (cloudAIResult.isLast()) {// 云端nlu结果
                        outer.cancelCloudTimer();
                        // setCloudResult keeps a parser whose request domain decides below whether
                        // a cloud-preferred result may go out before the local one; a domain
                        // listed in ignoredDomains has to wait for local.
                        outer.setCloudResult(cloudAIResult);
                        if (outer.localResult != null) {// 本地已有结果
                            // 融合
                            outer.postEngineMessage(EngineEvent.MSG_MERGE_RESULT, null);
                        } else if (outer.cloudPreferred
                                && outer.isCloudDomainAllowed(outer)) {// cloud prefer and domain out.
                            // cancel local.
                            SpeechEngine.cancelEngine(outer.localEngine);
                            outer.postEngineMessage(EngineEvent.MSG_MERGE_RESULT, null);
                            LogConfig.info(SpeechEngine.TAG, "cloud prefer out.");
                        } else {// no local result,
                            LogConfig.debug(SpeechEngine.TAG, "waiting for local result.");
                        }
                    } else {// 在线结果
                        outer.postUiMessage(ListenerEvent.MSG_RESULTS, cloudAIResult);
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_LOCAL_RESULT:
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    AIResult aiResult = (AIResult) msg.obj;
                    // Every local result is stored and parsed for confidence and domain, whether
                    // it is final or not.
                    outer.setLocalResult(aiResult);
                    // Merge at once when there is no cloud result to wait for: cloud is disabled,
                    // has failed, or has already answered.
                    if (!outer.cloudEnabled || outer.cloudFailed || outer.cloudResult != null) {// no cloud result to wait for
                        outer.postEngineMessage(EngineEvent.MSG_MERGE_RESULT, null);
                    } else {// cloud enabled && cloud still alive && no cloud
                        //result out
                        if (outer.localPreferred
                                && outer.getLocalConfidence() >= outer.localConfidenceThreshold
                                && outer.isLocalStrongDomain()) {// local prefer and strong
                            //domain out
                            outer.cancelCloudTimer();
                            // Local-preferred shortcut, e.g. confidence 0.7 against the default
                            // threshold 0.6 with a domain in strongDomains: the cloud engine and
                            // its timer are cancelled and the local result is merged alone.
                            SpeechEngine.cancelEngine(outer.cloudEngine);
                            outer.postEngineMessage(EngineEvent.MSG_MERGE_RESULT, null);
                            LogConfig.info(SpeechEngine.TAG, "local prefer out.");
                        } else {// wait for cloud result
                            // Any cloud timer already started by stop or recorder end limits how
                            // long the local result waits.
                            LogConfig.debug(SpeechEngine.TAG, "waiting for cloud result.");
                        }
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_MERGE_RESULT:
                if (outer.state == EngineState.STATE_RUNNING
                        || outer.state == EngineState.STATE_STOPPED) {
                    // mergeResults uses the custom merge rule if one is set, otherwise the
                    // built-in choice by local confidence, strong domains and domainMap.
                    AIResult result = outer.mergeResults();
                    // Results are cleared right after merging, so later local or cloud messages
                    // start a fresh pair.
                    outer.clearResults();
                    // Only a final merged result reaches the listener; a non-final one is dropped,
                    // yet the state still returns to NEWED.
                    if (result.isLast()) { //如果是真正的eof，将结果返回给客户端。
                        outer.postUiMessage(ListenerEvent.MSG_RESULTS, result);
                        // After the final result the recorder is stopped and queued callback
                        // events are removed, so leftover audio or results from this session are
                        // not handled.
                        outer.stopRecorder();
                        outer.clearPendingMessages();
                    }
                    outer.state = EngineState.STATE_NEWED;
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_SET_NETWORK:
                if (outer.state != EngineState.STATE_IDLE) {
                    String networkType = (String) msg.obj;
                    // The network type goes to the local engine as raw bytes; null or empty
                    // strings are ignored.
                    if (outer.localEngine != null && !TextUtils.isEmpty(networkType)) {
                        outer.localEngine.setOption(networkType.getBytes());
                    }
                } else {
                    outer.logInvalidState(event);
                }
                break;
            case MSG_SET_CLOUD_ENABLE:
                if (outer.state != EngineState.STATE_IDLE) {
                    // Cloud engines are created only in MSG_NEW, so enabling cloud later leaves
                    // cloudEngine null, which the start, stop, feed and cancel helpers skip.
                    outer.cloudEnabled = ((boolean) msg.obj);
                    LogConfig.info(SpeechEngine.TAG, "cloud enable:" + outer.cloudEnabled);
                } else {
                    outer.logInvalidState(event);
                }
                break;
        }
        if (event != EngineEvent.MSG_RECORD_RECEIVE_DATA
                && event != EngineEvent.MSG_VOLUME_CHANGED) {
            LogConfig.debug(SpeechEngine.TAG, "Next:\t" + outer.state.name());
        }
    }
}
