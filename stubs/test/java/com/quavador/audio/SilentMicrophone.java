package com.quavador.audio;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * Stand-in for the microphone under Robolectric, whose own AudioRecord source answers every read
 * at once: this source gives silence at the pace a microphone records it, so AudioRecorder's
 * thread waits for its audio as on a device. What is said reaches the engine stand-in as text
 * (com.quavador.ShadowAIEngine.hear), not as audio. Install it before the engines start.
 */
public final class SilentMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private final int bytesPerSecond;

    private SilentMicrophone(AudioRecord record) {
        bytesPerSecond = record.getSampleRate() * record.getChannelCount() * 2;
    }

    /**
     * Every AudioRecord read from now on, in this test or run, is paced silence.
     */
    public static void install() {
        ShadowAudioRecord.setSourceProvider(SilentMicrophone::new);
    }

    /**
     * Sleeps even on non-blocking reads, unlike AudioRecord, which returns at once then.
     */
    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        try {
            Thread.sleep(sizeInBytes * 1000L / bytesPerSecond);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        return sizeInBytes;
    }
}
