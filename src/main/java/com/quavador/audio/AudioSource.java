/*
 * Produces audio for a callback per session, reports its format, and stops or releases.
 */
package com.quavador.audio;

import com.quavador.AISampleRate;

public interface AudioSource {

    long start(AudioCallback callback);

    void stop();

    void release();
    
    AISampleRate getSampleRate();
    
    int getChannelCount();
    
    int getSampleSize();
    
    boolean isRunning();
}
