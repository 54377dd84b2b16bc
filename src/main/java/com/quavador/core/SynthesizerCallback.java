package com.quavador.core;

import com.quavador.AIError;

/**
 * Callbacks of a Synthesizer, on the main thread.
 */
public interface SynthesizerCallback {
    /**
     * 0 when the engine was created, -1 otherwise.
     */
    void onInit(int state);

    /**
     * @param current              milliseconds played
     * @param total                milliseconds synthesized so far
     * @param isRefTextTTSFinished true once the whole text is synthesized
     */
    void onProgress(int current, int total, boolean isRefTextTTSFinished);

    /**
     * Reports failures of engine setup, of starting a piece, of the engine itself or of playback.
     */
    void onError(AIError error);

    /**
     * Playback of the text has started.
     */
    void onReady();

    /**
     * The whole text has been played.
     */
    void onCompletion();
}
