package com.quavador.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.quavador.AIError;
import com.quavador.AISampleRate;
import com.quavador.common.LogConfig;

/**
 * The microphone as an AudioSource: 16-bit PCM read from android.media.AudioRecord on its own
 * thread, handed on in slices of intervalMs milliseconds.
 */
public final class AudioRecorder implements AudioSource {
    private static final String TAG = "AudioRecorder";
    /**
     * Bytes per sample of 16-bit PCM.
     */
    private static final int SAMPLE_SIZE = 2;
    /**
     * Last session id handed out; ids start at 1 (0 stands for audio fed by hand).
     */
    private static long lastSessionId = 0;

    private final AISampleRate sampleRate;
    private final int intervalMs;
    private final int recordTimeoutS;
    private final AudioCallback errorCallback;
    /**
     * Fixed at construction; a later change to AudioConfig.channelConfig does not affect this
     * recorder.
     */
    private final int channelCount = AudioConfig.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    /**
     * Id of the session being recorded, 0 when none.
     */
    private volatile long activeSession = 0;

    private AudioRecorder(AISampleRate sampleRate, int intervalMs, int recordTimeoutS, AudioCallback callback) {
        this.sampleRate = sampleRate;
        // A zero or negative interval falls back to 100 ms slices.
        this.intervalMs = intervalMs > 0 ? intervalMs : 100;
        this.recordTimeoutS = recordTimeoutS;
        this.errorCallback = callback;
    }

    /**
     * @param intervalMs     length of each slice handed to onData
     * @param recordTimeoutS seconds of audio after which recording stops by itself, 0 for none
     * @param callback       told when the microphone cannot be opened before a session starts
     */
    public static AudioSource create(AISampleRate sampleRate, int intervalMs, int recordTimeoutS, AudioCallback callback) {
        return new AudioRecorder(sampleRate, intervalMs, recordTimeoutS, callback);
    }

    /**
     * Synchronized on the class, because the counter is static and shared by all recorders.
     */
    private static synchronized long nextSessionId() {
        return ++lastSessionId;
    }

    /**
     * Opens the microphone and starts a session: onStart, onData for each slice, then onStop and
     * onEnd once stopped or timed out. A microphone that cannot be opened gives error 70914.
     */
    @Override
    public synchronized long start(final AudioCallback callback) {
        final long sessionId = nextSessionId();
        // Without a callback for this call, the one given to create receives all events of the
        // session.
        final AudioCallback listener = callback != null ? callback : errorCallback;
        int channelMask = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // Bytes per slice, e.g. 16000 Hz × 1 channel × 2 bytes × 100 ms / 1000 = 3200.
        final int sliceSize = sampleRate.getValue() * channelCount * SAMPLE_SIZE * intervalMs / 1000;
        int minSize = AudioRecord.getMinBufferSize(sampleRate.getValue(), channelMask, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            // The buffer holds at least two slices, or the platform minimum if that is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate.getValue(), channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, sliceSize * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                // Released before throwing, so a failed open does not keep hold of the microphone.
                record.release();
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                throw new IllegalStateException("AudioRecord not recording");
            }
        } catch (RuntimeException e) {
            LogConfig.error(TAG, "cannot open the microphone: " + e);
            // The id is still returned but never becomes active: no onStart, onData, onStop or
            // onEnd follow.
            listener.onError(new AIError(70914, "录音机被占用"));
            return sessionId;
        }
        // Replacing the id ends any earlier session, whose loop no longer sees its own id.
        activeSession = sessionId;
        new Thread("AudioRecorder-" + sessionId) {
            @Override
            public void run() {
                // Audio priority lowers the chance that reads fall behind the hardware.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                listener.onStart(sessionId);
                // Byte budget for the timeout, e.g. 10 s × 16000 × 1 × 2 = 320000 bytes. The long
                // cast keeps the product from overflowing int.
                long limit = recordTimeoutS > 0
                        ? (long) recordTimeoutS * sampleRate.getValue() * channelCount * SAMPLE_SIZE : Long.MAX_VALUE;
                long total = 0;
                byte[] buffer = new byte[sliceSize];
                // The loop ends on stop(), when a newer session replaces this one, or at the
                // limit.
                while (activeSession == sessionId && total < limit) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        LogConfig.error(TAG, "AudioRecord.read failed: " + read);
                        break;
                    }
                    // Checked again after the blocking read, so a slice read after stop() is not
                    // delivered.
                    if (read > 0 && activeSession == sessionId) {
                        // The last slice is delivered whole, so total may pass limit by up to one
                        // slice.
                        total += read;
                        listener.onData(sessionId, buffer, read);
                    }
                }
                // Clears only its own id, so it cannot cancel a newer session started meanwhile.
                synchronized (AudioRecorder.this) {
                    if (activeSession == sessionId) {
                        activeSession = 0;
                    }
                }
                // The microphone is released before onStop and onEnd, so a listener may start a
                // new session from them.
                record.stop();
                record.release();
                listener.onStop(sessionId);
                listener.onEnd();
            }
        }.start();
        return sessionId;
    }

    /**
     * Asks the recording thread to end; it calls onStop and onEnd when it has.
     */
    @Override
    public synchronized void stop() {
        // Only clears the id. The thread notices after its current read returns, up to one slice
        // later.
        activeSession = 0;
    }

    @Override
    public void release() {
        // The same as stop; nothing is held outside the recording thread.
        stop();
    }

    @Override
    public AISampleRate getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public int getSampleSize() {
        return SAMPLE_SIZE;
    }

    @Override
    public boolean isRunning() {
        // Becomes false as soon as stop() is called, before the thread has delivered onStop.
        return activeSession != 0;
    }
}
