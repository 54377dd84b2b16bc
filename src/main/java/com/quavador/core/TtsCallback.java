package com.quavador.core;

/**
 * Callbacks of the cloud TtsCore, the same as a Synthesizer's.
 */
public interface TtsCallback extends SynthesizerCallback {
}
