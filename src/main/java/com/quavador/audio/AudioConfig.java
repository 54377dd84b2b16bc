package com.quavador.audio;

import android.media.AudioFormat;

/**
 * Recording settings shared by the audio sources.
 */
public final class AudioConfig {
    /**
     * The AudioFormat input channel mask; AudioFormat.CHANNEL_IN_STEREO (12) records two channels.
     */
    public static int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    /**
     * Holder of a static setting only. Each AudioRecorder reads channelConfig once, when it is
     * created.
     */
    private AudioConfig() {
    }
}
