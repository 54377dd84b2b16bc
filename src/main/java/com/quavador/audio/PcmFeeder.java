/*
 * Plays a PCM byte array from request params back as if it were being recorded. start runs a
 * background thread that delivers the data to an AudioCallback in slices, optionally sleeping so
 * that delivery keeps real-time pace, then reports stop and end. A leading RIFF header is skipped
 * as a fixed 44 bytes. stop only clears the running flag, which the thread checks on every slice.
 */
package com.quavador.audio;

import android.media.AudioFormat;

import com.quavador.AIError;
import com.quavador.AISampleRate;
import com.quavador.common.LogConfig;
import com.quavador.speech.SpeechRequestParams;

public class PcmFeeder implements AudioSource {

    /**
     * 唯一标识符
     */
    private static long sessionId = 0;

    private AISampleRate sampleRate;
    /**
     * Bytes per sample, fixed at 2 for 16-bit PCM.
     */
    private static int sampleSize = 2;

    private AudioCallback callback;
    private volatile boolean running = false;
    private static final String TAG = PcmFeeder.class.getCanonicalName();
    private byte[] data;
    /**
     * Channel count is fixed once for the class from AudioConfig.channelConfig: 2 when it is
     * CHANNEL_IN_STEREO, otherwise 1.
     */
    private static int channelCount = AudioConfig.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;

    /**
     * When paced is false, the whole array goes out in one onData call with no sleeping; sliceMs
     * sets the duration of each paced chunk.
     */
    private boolean paced = true;
    private int sliceMs = 100;

    private PcmFeeder(SpeechRequestParams params) {
        // Pacing follows isSimulateSpeed and slice length in ms follows getInterval, as
        // the params provide them.
        paced = params.isSimulateSpeed();
        data = params.getAudioData();
        sampleRate = params.getSampleRate();
        sliceMs = params.getInterval();
    }

    public static AudioSource create(SpeechRequestParams params) {
        return new PcmFeeder(params);
    }

    private synchronized void startFeedThread() {
        try {
            if (callback != null) {
                callback.onStart(sessionId);
            }
            Thread pcmThread = new Thread() {
                @Override
                public final void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    assert data != null : "data is null";
                    // For example, at 16000 Hz mono this is 16000*1*2/1000 = 32 bytes per ms, so a
                    // 100 ms slice is 3200 bytes.
                    int bytesPerMs = sampleRate.getValue() * channelCount * sampleSize / 1000;// (bytesPerSec) / 1000
                    int sliceSize = bytesPerMs * sliceMs;
                    // Unpaced, the buffer holds the whole array, since everything is copied in one
                    // step.
                    byte[] feedData = new byte[paced ? sliceSize : data.length];
                    int offset = 0;
                    int chunkStart = 0;
                    int totalFeedSize = 0;
                    int len;
                    
                    // skip the 44-byte WAV header
                    if (data != null && data.length >= 4) {
                        // Only the RIFF tag is checked. The header is taken as the canonical 44
                        // bytes, and both cursors start past it.
                        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
                            offset += 44;
                            chunkStart += 44;
                        }
                    }
                    
                    long startTime = System.currentTimeMillis();
                    long sleepEndtime;
                    try {
                        while (true) {
                            // The cursor advances by one slice while a full slice fits strictly
                            // before the end; otherwise it takes everything left. The last chunk
                            // can therefore be shorter, or zero bytes when the data ends exactly
                            // on a slice boundary; a zero-byte chunk is not sent.
                            if (offset + sliceSize < data.length && paced) {
                                offset += sliceSize;
                            } else {
                                offset = data.length;
                            }
                            len = offset - chunkStart;
                            System.arraycopy(data, chunkStart, feedData, 0, len);
                            totalFeedSize += len;

                            // The flag is checked after copying but before sending, so a stop
                            // drops the pending chunk and exits without sleeping; onStop and onEnd
                            // still follow.
                            if (!running) {
                                LogConfig.warn(TAG, running + " break in recording:" + Thread.currentThread());
                                sleepEndtime = 0;
                                break;
                            }
                            if (callback != null && len > 0) {
                                callback.onData(sessionId, feedData, len);
                            }
                            sleepEndtime = System.currentTimeMillis();
                            // Only a full slice in paced mode sleeps and continues the loop. A
                            // short tail or the single unpaced chunk ends it.
                            if (len == sliceSize && paced) {
                                // Sleeps until wall time catches up with the audio sent. For
                                // example, after 3 slices of 100 ms with 250 ms elapsed, it sleeps
                                // 50 ms; when delivery is behind, it does not sleep.
                                if (totalFeedSize / bytesPerMs - (sleepEndtime - startTime) > 0) {
                                    Thread.sleep(totalFeedSize / bytesPerMs - (sleepEndtime - startTime));
                                }
                                chunkStart = offset;
                            } else {
                                sleepEndtime = System.currentTimeMillis();
                                break;
                            }
                        }
                        LogConfig.info(TAG, "total cost time:" + (sleepEndtime - startTime) + ", " + "totalFeedSize = "
                                + totalFeedSize + " , dataSize = " + data.length);
                        if (callback != null) {
                            callback.onStop(sessionId);
                        }
                        // running is cleared before onEnd, so the callback already sees isRunning
                        // return false.
                        running = false;
                        if (callback != null) {
                            callback.onEnd();
                        }
                    } catch (Exception e) {
                        // A failed feed ends the session as a finished one does, the error
                        // reported after onStop.
                        if (callback != null) {
                            callback.onStop(sessionId);
                            callback.onError(new AIError(70903, "模拟录音异常停止"));
                        }
                        running = false;
                        if (callback != null) {
                            callback.onEnd();
                        }
                        e.printStackTrace();
                    }
                }
            };
            // Set before the thread starts so that its first check does not read false and quit at
            // once.
            running = true;
            pcmThread.start();
        } catch (Exception e) {
        }
    }

    @Override
    public final long start(AudioCallback callback) {
        // The id is bumped before startFeedThread, so onStart already carries the new value.
        ++sessionId;
        this.callback = callback;
        startFeedThread();
        return sessionId;
    }

    @Override
    public final void stop() {
        // Only requests a stop. The feed thread notices at its next slice, and onStop and onEnd
        // come from that thread.
        running = false;
    }

    @Override
    public final void release() {
    }

    @Override
    public final AISampleRate getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public final int getChannelCount() {
        return channelCount;
    }

    @Override
    public final int getSampleSize() {
        return sampleSize;
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }
}
