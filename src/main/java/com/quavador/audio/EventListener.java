package com.quavador.audio;

import com.quavador.AIError;

/**
 * Playback events of a Player.
 */
public interface EventListener {
    /**
     * Playback has started.
     */
    void onPrepared();

    /**
     * @param current              milliseconds played
     * @param total                milliseconds of audio received so far
     * @param isRefTextTTSFinished true once all audio of the text has been received
     */
    void onProgressChanged(int current, int total, boolean isRefTextTTSFinished);

    /**
     * All audio has been played.
     *
     * @param time milliseconds played
     */
    void onCompletion(long time);

    /**
     * With DefaultEngine this may follow onPrepared and progress events, and no onCompletion comes
     * after it.
     */
    void onError(AIError error);
}
