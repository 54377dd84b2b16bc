package com.quavador.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.quavador.AIError;
import com.quavador.audio.EventListener;
import com.quavador.common.LogConfig;

import java.io.File;
import java.io.IOException;

/**
 * The Player over android.media.AudioTrack: plays 16-bit mono PCM taken from its PlayCallback on
 * its own thread until the end marker, and reports to its EventListener.
 */
public final class DefaultEngine implements Player {
    private static final String TAG = DefaultEngine.class.getSimpleName();
    /**
     * Bounds both the wait for the next source and each write: 100 ms of audio per write.
     */
    private static final int WAIT_MS = 100;

    /**
     * The play thread reads this field on every poll, so set the callback before start.
     */
    private PlayCallback callback = new PlayCallback();
    private EventListener listener;
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * These output settings apply only when the next play thread builds its track; setOutput does
     * not change a running track.
     */
    private int sampleRate = 16000;
    private int speed = 100;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    /**
     * Volatile because the play thread reads these without the lock in its isCurrent checks and
     * loop conditions.
     */
    private volatile boolean paused;
    private volatile Thread playThread;
    private AudioTrack track;
    /**
     * Milliseconds of audio taken from the queue in this utterance.
     */
    private volatile long duration;

    /**
     * Queues the WAV file at path.
     */
    @Override
    public void setSource(String path) {
        // A null segment with a file is not the end marker, so this source is played.
        callback.setCacheSource(new CacheSource(null, new File(path)));
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Not supported: each utterance plays once.
     */
    @Override
    public void setLooping(boolean looping) {
    }

    /**
     * Starts playing the queue, or resumes after pause().
     */
    @Override
    public synchronized void start() {
        // Resuming wakes the waiting play thread; no new thread is started.
        if (paused) {
            paused = false;
            if (track != null) {
                track.play();
            }
            notifyAll();
            return;
        }
        // One play thread at a time; start() while playing does nothing.
        if (playThread != null) {
            return;
        }
        duration = 0;
        // Read now, and passed to callback.next for every source this thread takes.
        final int generation = callback.getGeneration();
        playThread = new Thread("DefaultEngine") {
            @Override
            public void run() {
                play(this, generation);
            }
        };
        playThread.start();
    }

    @Override
    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (track != null) {
            // The stored volumes are also applied to a track created later.
            track.setStereoVolume(left, right);
        }
    }

    /**
     * Playback speed in percent of normal speed.
     */
    @Override
    public synchronized void setSpeed(int speed) {
        this.speed = speed;
        if (track != null && speed > 0) {
            // Rate in Hz, e.g. 16000 × 150 / 100 = 24000 for 150 %. A speed of 0 or below is
            // stored but not applied.
            track.setPlaybackRate(sampleRate * speed / 100);
        }
    }

    @Override
    public synchronized void pause() {
        if (playThread != null && !paused) {
            paused = true;
            if (track != null) {
                track.pause();
            }
        }
    }

    /**
     * Ends playback at once, without onCompletion.
     */
    @Override
    public synchronized void stop() {
        // Clearing playThread makes every isCurrent check in the thread fail. notifyAll wakes it
        // if paused, and the thread releases the track itself.
        playThread = null;
        paused = false;
        notifyAll();
    }

    @Override
    public void release() {
        // The same as stop; the play thread frees the track when it ends.
        stop();
    }

    @Override
    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Milliseconds of audio played or queued for playing so far.
     */
    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * @param streamType the AudioManager stream to play on
     * @param sampleRate the sample rate of the audio, in Hz
     */
    @Override
    public synchronized void setOutput(Context context, int streamType, int sampleRate) {
        this.streamType = streamType;
        this.sampleRate = sampleRate;
    }

    private boolean isCurrent(Thread thread) {
        // Identity check: a thread from an earlier start stops acting once stop() or a new start
        // replaces it.
        return playThread == thread;
    }

    private void play(Thread self, int generation) {
        AudioTrack audioTrack;
        synchronized (this) {
            int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least sampleRate / 5 bytes, e.g. 3200 bytes, which is 100 ms of
            // 16-bit mono at 16000 Hz.
            audioTrack = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, sampleRate / 5), AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(leftVolume, rightVolume);
            // The rate is changed only when the speed is not normal.
            if (speed > 0 && speed != 100) {
                audioTrack.setPlaybackRate(sampleRate * speed / 100);
            }
            // Published under the lock, so pause, setVolume and setSpeed reach this track.
            track = audioTrack;
        }
        // E.g. 16000 × 2 / 1000 = 32 bytes per millisecond.
        int bytesPerMs = sampleRate * 2 / 1000;
        long played = 0;
        boolean started = false;
        try {
            audioTrack.play();
            while (isCurrent(self)) {
                CacheSource source = callback.next(generation, WAIT_MS);
                if (source == null) {
                    // Nothing arrived within WAIT_MS; loop again so that stop() is noticed.
                    continue;
                }
                if (source.isEnd()) {
                    // The end marker leaves the loop, which leads to completion.
                    break;
                }
                byte[] pcm = source.readPcm();
                // Counted when a source is taken, so total runs ahead of current, e.g. 3200 bytes
                // add 100 ms. The division truncates per source.
                duration += pcm.length / bytesPerMs;
                if (!started) {
                    started = true;
                    synchronized (this) {
                        // The isCurrent check keeps a stopped thread from reporting.
                        if (listener != null && isCurrent(self)) {
                            listener.onPrepared();
                        }
                    }
                }
                for (int offset = 0; offset < pcm.length && isCurrent(self); ) {
                    synchronized (this) {
                        // A loop, not an if, so spurious wakeups keep waiting and a stop while
                        // paused exits.
                        while (paused && isCurrent(self)) {
                            wait();
                        }
                    }
                    // At most 100 ms per write (3200 bytes at 16000 Hz), so pause and stop take
                    // effect between chunks.
                    int written = audioTrack.write(pcm, offset, Math.min(bytesPerMs * WAIT_MS, pcm.length - offset));
                    // Zero or a negative AudioTrack error code aborts playback with error 72204.
                    if (written <= 0) {
                        throw new IOException("AudioTrack.write returned " + written);
                    }
                    offset += written;
                    played += written;
                    synchronized (this) {
                        if (listener != null && isCurrent(self)) {
                            listener.onProgressChanged((int) (played / bytesPerMs), (int) duration, callback.isComplete());
                        }
                    }
                }
            }
            synchronized (this) {
                // A stopped thread skips both stop and onCompletion, as stop() promises.
                if (isCurrent(self)) {
                    // In stream mode, stop lets the audio already written finish playing.
                    audioTrack.stop();
                    if (listener != null) {
                        listener.onCompletion(played / bytesPerMs);
                    }
                }
            }
        } catch (IOException e) {
            LogConfig.error(TAG, "playback failed: " + e);
            // No onCompletion follows an error.
            if (listener != null) {
                listener.onError(new AIError(72204, "播放音频出错"));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the thread ends without calling the listener.
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                // Always released, even after an error, so every play thread frees its own track.
                audioTrack.release();
                // A newer thread may already own track, so it is cleared only if it is still this
                // one.
                if (track == audioTrack) {
                    track = null;
                }
                // Cleared only if still this thread, so a newer start is not undone.
                if (playThread == self) {
                    playThread = null;
                }
            }
        }
    }
}
