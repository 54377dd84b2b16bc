package com.quavador.core;

import android.media.AudioManager;

import com.quavador.speech.SpeechRequestParams;

/**
 * Parameters shared by the text-to-speech engines: the text to speak, where to save the audio
 * and the stream to play it on. The synthesizer sends the text piece by piece as refText.
 */
public class CommonParams extends SpeechRequestParams {
    private String refText;
    private String text;
    private String savePath;
    private int streamType = AudioManager.STREAM_MUSIC;

    public String getRefText() {
        // Set piece by piece during synthesis, unlike getText, which holds the whole utterance.
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    /**
     * The whole text of the utterance.
     */
    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    /**
     * With a path set, the synthesized audio is also saved there as a WAV file.
     */
    public final void setSavePath(String savePath) {
        // With null, the default, no WAV file is saved.
        this.savePath = savePath;
    }

    public final String getSavePath() {
        return savePath;
    }

    /**
     * The AudioManager stream to play on, STREAM_MUSIC by default.
     */
    public final void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public final int getStreamType() {
        return streamType;
    }

    public boolean isRealBackDisabled() {
        // Always false at this level; a subclass must override it to return true.
        return false;
    }

    public boolean isCacheEnabled() {
        // Always false here, so caching stays off unless a subclass overrides this.
        return false;
    }
}
