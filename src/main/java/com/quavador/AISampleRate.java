package com.quavador;

/**
 * Audio sample rates the engines accept.
 */
public enum AISampleRate {
    /**
     * Values are in Hz, samples per second per channel.
     */
    SAMPLE_RATE_8K(8000),
    SAMPLE_RATE_16K(16000);

    private final int value;

    AISampleRate(int value) {
        this.value = value;
    }

    /**
     * Samples per second, e.g. 16000.
     */
    public final int getValue() {
        return value;
    }
}
