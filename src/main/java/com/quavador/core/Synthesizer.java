/*
 * Runs each utterance through a single engine thread: start(), stop() and release() only post
 * messages to engineHandler, whose handler creates the engine, walks the pieces of the text one
 * engine session at a time, collects each piece's PCM and hands it to playQueue, while run()
 * relays engine output back onto that thread. Engine-setup and player callbacks are posted to
 * mainHandler tagged with the utterance count in playing, and handleCallbackMessage drops those of
 * an utterance that start() or stop() has since replaced. recordId, guarded by this, ties engine
 * output to the one session that is running.
 */
package com.quavador.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.EngineConfig;
import com.quavador.JsonUtils;
import com.quavador.SerialNumberCleaner;
import com.quavador.audio.EventListener;
import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;
import com.quavador.common.SharedThread;
import com.quavador.common.Util;
import com.quavador.common.WavFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Text to speech over the engine. The text is cut into pieces (TextSplitter); for each piece the
 * engine is started with the TTS params (the piece as refText) and stopped, and answers with
 * binary messages of 16-bit PCM, an empty one ending the piece. Each piece is played through a
 * Player as soon as it is complete while the next one is made; with a save path set, the whole
 * audio is also written there as a WAV file. The callback runs on the main thread.
 */
public class Synthesizer implements AIEngine.aiengine_callback, EventListener {
    private static final String TAG = Synthesizer.class.getSimpleName();

    /**
     * Messages handled on the engine thread by handleEngineMessage; all engine calls and the
     * session state below go through them in posting order.
     */
    private static final int MSG_NEW = 1;
    private static final int MSG_START = 2;
    private static final int MSG_AUDIO = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_STOP = 5;
    private static final int MSG_RELEASE = 6;

    /**
     * Messages handled on the main thread by handleCallbackMessage, one per SynthesizerCallback
     * method.
     */
    private static final int CALLBACK_INIT = 1;
    private static final int CALLBACK_READY = 2;
    private static final int CALLBACK_PROGRESS = 3;
    private static final int CALLBACK_COMPLETION = 4;
    private static final int CALLBACK_ERROR = 5;

    private final SynthesizerCallback callback;
    private final EngineConfig config;
    private final Context context;
    private final AIEngine engine = new AIEngine();
    private final Player player = new DefaultEngine();
    private final PlayCallback playQueue = new PlayCallback();
    private final TextSplitter splitter = new TextSplitter();
    private final Handler engineHandler;
    private final Handler mainHandler;
    /**
     * Written by pause() and resume() on the caller's thread and cleared by stopSession() on the
     * engine thread, hence volatile.
     */
    private volatile boolean paused;
    /**
     * Counts start() and stop() calls; a callback reaches the listener only if it belongs to the
     * latest of them.
     */
    private final AtomicInteger utterance = new AtomicInteger();
    /**
     * The count of the utterance being made and played, -1 before the first; set on the engine
     * thread, it tags each callback.
     */
    private volatile int playing = -1;

    // Session state, used on the engine thread only.
    private boolean created;
    private CommonParams params;
    /**
     * Pieces of the current text not yet sent to the engine; starts empty and is cleared by
     * stopSession so no further piece is started.
     */
    private Queue<TextSegment> segments = new LinkedList<TextSegment>();
    private TextSegment segment;
    /**
     * segmentAudio gathers the PCM of the piece being made; utteranceAudio gathers every finished
     * piece for the WAV file written by saveAudio.
     */
    private ByteArrayOutputStream segmentAudio = new ByteArrayOutputStream();
    private ByteArrayOutputStream utteranceAudio = new ByteArrayOutputStream();
    /**
     * Record id of the running engine session, null when none; guarded by this.
     */
    private String recordId;

    public Synthesizer(SynthesizerCallback callback, EngineConfig config) {
        this.callback = callback;
        this.config = config;
        this.context = config.getResourceName();
        player.setCallback(playQueue);
        player.setEventListener(this);
        // MSG_NEW is queued on this handler before any start() can add MSG_START, so the engine is
        // created before the first utterance is handled.
        engineHandler = new Handler(SharedThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleEngineMessage(msg);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleCallbackMessage(msg);
            }
        };
        engineHandler.sendEmptyMessage(MSG_NEW);
    }

    /**
     * Speaks params.getText(), replacing whatever is being spoken.
     */
    public void start(CommonParams params) {
        // The count is taken on the caller's thread, so a later stop() or start() supersedes this
        // one at once, even before the engine thread reaches the message; e.g. start() gets 1,
        // stop() makes it 2, and any callback tagged 1 is then dropped.
        engineHandler.obtainMessage(MSG_START, utterance.incrementAndGet(), 0, params).sendToTarget();
    }

    public void pause() {
        paused = true;
        player.pause();
    }

    public void resume() {
        // Only a pending pause restarts the player, so resume() without pause() does nothing.
        if (paused) {
            paused = false;
            player.start();
        }
    }

    /**
     * Ends synthesis and playback; no onCompletion follows.
     */
    public void stop() {
        // Raising the count before MSG_STOP is handled drops callbacks of the current utterance
        // already queued on the main thread.
        utterance.incrementAndGet();
        engineHandler.sendEmptyMessage(MSG_STOP);
    }

    public void release() {
        engineHandler.sendEmptyMessage(MSG_RELEASE);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    private void handleEngineMessage(Message msg) {
        switch (msg.what) {
            case MSG_NEW:
                created = createEngine();
                // postCallback tags this with playing, still -1 here, so onInit always passes the
                // filter in handleCallbackMessage.
                postCallback(CALLBACK_INIT, created ? 0 : -1);
                break;
            case MSG_START:
                // Cancels the previous session, drops its remaining pieces and stops the player
                // before the new utterance takes over.
                stopSession();
                // Set before the created check so the error below is tagged with this utterance
                // and reaches the listener.
                playing = msg.arg1;
                if (!created) {
                    postCallback(CALLBACK_ERROR, new AIError(70902, "无法启动引擎!"));
                    break;
                }
                params = (CommonParams) msg.obj;
                segments = splitter.split(params.getText() == null ? "" : params.getText(), params.getCoreProvideType());
                utteranceAudio.reset();
                // Resetting clears pieces of the previous utterance and raises the queue's
                // generation, so a reader of that utterance gets nothing more from next().
                playQueue.reset();
                player.setOutput(context, params.getStreamType(), params.getSampleRate().getValue());
                // The player is started before any audio is queued; pieces are added to playQueue
                // as each one is complete.
                player.start();
                startNextSegment();
                break;
            case MSG_AUDIO:
                Object[] audio = (Object[]) msg.obj;
                byte[] data = (byte[]) audio[1];
                synchronized (this) {
                    // Audio of a cancelled or replaced session carries an old id and is dropped;
                    // the check repeats the one in run() because a later MSG_START, MSG_STOP or
                    // MSG_ERROR may be handled between the two.
                    if (!audio[0].equals(recordId)) {
                        break;
                    }
                    // An empty chunk ends the piece; clearing recordId marks the session finished,
                    // so stopSession won't cancel it.
                    if (data.length == 0) {
                        recordId = null;
                    }
                }
                if (data.length > 0) {
                    segmentAudio.write(data, 0, data.length);
                } else {
                    // The finished piece goes to utteranceAudio for the file and, as one
                    // CacheSource, to the player; the next piece is then started within this same
                    // message.
                    byte[] pcm = segmentAudio.toByteArray();
                    utteranceAudio.write(pcm, 0, pcm.length);
                    playQueue.setCacheSource(new CacheSource(segment, pcm));
                    startNextSegment();
                }
                break;
            case MSG_ERROR:
                stopSession();
                postCallback(CALLBACK_ERROR, msg.obj);
                break;
            case MSG_STOP:
                stopSession();
                break;
            case MSG_RELEASE:
                stopSession();
                player.release();
                // After release created is false, so a later start() reports error 70902 instead
                // of using the deleted engine.
                if (created) {
                    engine.delete();
                    created = false;
                }
                break;
        }
    }

    private boolean createEngine() {
        // A null context yields false, which MSG_NEW reports as onInit(-1).
        if (context == null) {
            LogConfig.error(TAG, "context equaling null is not allowed !!!!");
            return false;
        }
        String[] ipList = config.getResourceList();
        if (ipList != null) {
            // Each listed resource and the enable resource are copied into the resource dir, and
            // the config is then pointed at the copy there and at a serial number file beside it.
            for (String name : ipList) {
                Util.copyResource(context, name);
            }
        }
        Util.copyResource(context, config.getEnable());
        config.setResourceName(Util.getResourceDir(context) + File.separator + config.getEnable());
        config.setSerialNumber(Util.getResourceDir(context) + File.separator + ".serialNum");
        int ret = config.getProvision().prepareResource(context);
        // A result of -1 reports an error but still goes on to create the engine; 1 deletes the
        // stored serial number first.
        if (ret == -1) {
            postCallback(CALLBACK_ERROR, new AIError(70913, "证书文件准备失败，请检查provision.file文件是否存放在assets目录下"));
        } else if (ret == 1) {
            SerialNumberCleaner.deleteSerialNumber(context);
        }
        // A nonzero return counts as a created engine.
        return engine.create(config.toString(), context) != 0;
    }

    private void startNextSegment() {
        // Called once per piece; the queue is walked until poll() returns null.
        segment = segments.poll();
        segmentAudio.reset();
        if (segment == null) {
            // The end marker tells the queue the utterance is complete; the cast picks the
            // CacheSource constructor taking a File.
            playQueue.setCacheSource(new CacheSource(null, (File) null));
            saveAudio();
            return;
        }
        // Each session gets one piece as its refText, so params is rewritten for every piece.
        params.setRefText(segment.getText());
        String json = params.toString();
        LogConfig.info(TAG, "TtsParams:\t" + json);
        // run() reads recordId under this same lock.
        synchronized (this) {
            recordId = engine.start(json, this);
        }
        if (recordId == null) {
            // Posted rather than handled here, so it runs after this message as MSG_ERROR:
            // stopSession, then onError.
            engineHandler.obtainMessage(MSG_ERROR, new AIError(70902, "无法启动引擎!")).sendToTarget();
        } else {
            // The whole piece is already in the params, so the session is stopped at once; its
            // audio then arrives through run().
            engine.stop();
        }
    }

    private void saveAudio() {
        String savePath = params.getSavePath();
        if (savePath == null || savePath.length() == 0) {
            return;
        }
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        // Mono, 2 bytes per sample, matching the 16-bit PCM collected; e.g. at 16000 Hz one second
        // of audio is 32000 bytes.
        WavFileWriter writer = WavFileWriter.createWavFileWriter(file, params.getSampleRate(), 1, 2);
        if (writer != null) {
            writer.writeWavData(utteranceAudio.toByteArray());
            writer.closeWav();
        }
    }

    private void stopSession() {
        synchronized (this) {
            // Only a running session is cancelled; a finished one already has recordId null.
            if (recordId != null) {
                engine.cancel();
                recordId = null;
            }
        }
        segments.clear();
        paused = false;
        player.stop();
    }

    private void postCallback(int what, Object obj) {
        // playing is read at posting time, so an event is tagged with the utterance current then,
        // not when it is delivered.
        mainHandler.obtainMessage(what, playing, 0, obj).sendToTarget();
    }

    private void handleCallbackMessage(Message msg) {
        // Tag -1 marks callbacks posted before the first start(), such as engine init and its
        // errors, and always passes; any other tag must equal the latest start() or stop() count.
        if (msg.arg1 != -1 && msg.arg1 != utterance.get()) {
            return;
        }
        switch (msg.what) {
            case CALLBACK_INIT:
                callback.onInit((Integer) msg.obj);
                break;
            case CALLBACK_READY:
                callback.onReady();
                break;
            case CALLBACK_PROGRESS:
                int[] progress = (int[]) msg.obj;
                callback.onProgress(progress[0], progress[1], progress[2] == 1);
                break;
            case CALLBACK_COMPLETION:
                callback.onCompletion();
                break;
            case CALLBACK_ERROR:
                callback.onError((AIError) msg.obj);
                break;
        }
    }

    /**
     * Engine messages: binary audio of the current piece, or a JSON error.
     */
    @Override
    public int run(byte[] id, int type, byte[] data, int size) {
        // trim() strips leading and trailing characters up to the space, NUL padding included, so
        // the id can be compared with recordId.
        String rid = new String(id).trim();
        synchronized (this) {
            // Output of any session other than the running one is answered with -1.
            if (!rid.equals(recordId)) {
                return -1;
            }
        }
        // The first size bytes go into a new array, so the posted message holds its own bytes
        // after run() returns.
        byte[] chunk = new byte[size];
        System.arraycopy(data, 0, chunk, 0, size);
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_BIN) {
            // The id travels with the chunk so the engine thread can check it again.
            engineHandler.obtainMessage(MSG_AUDIO, new Object[]{rid, chunk}).sendToTarget();
            return 0;
        }
        String json = Util.newUTF8String(chunk);
        // Only JSON error responses are forwarded; on the engine thread they stop the session and
        // reach onError.
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON && JsonUtils.isErrorResponse(json)) {
            engineHandler.obtainMessage(MSG_ERROR, new AIError(json, rid)).sendToTarget();
            return 0;
        }
        LogConfig.debug(TAG, "ignored message: " + json);
        return -1;
    }

    /**
     * Player events are tagged with the utterance playing at the moment they are posted.
     */
    @Override
    public void onPrepared() {
        postCallback(CALLBACK_READY, null);
    }

    @Override
    public void onProgressChanged(int current, int total, boolean isRefTextTTSFinished) {
        postCallback(CALLBACK_PROGRESS, new int[]{current, total, isRefTextTTSFinished ? 1 : 0});
    }

    @Override
    public void onCompletion(long time) {
        postCallback(CALLBACK_COMPLETION, null);
    }

    @Override
    public void onError(AIError error) {
        postCallback(CALLBACK_ERROR, error);
    }
}
