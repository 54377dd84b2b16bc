/*
 * Receives an audio session's start, data chunks, stop, errors and final end.
 */
package com.quavador.audio;

import com.quavador.AIError;

public interface AudioCallback {

    void onStart(long sessionId);

    void onData(long sessionId, byte[] data, int len);

    void onStop(long sessionId);

    void onError(AIError aiError);

    void onEnd();
}
