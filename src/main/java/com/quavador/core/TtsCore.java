package com.quavador.core;

import com.quavador.EngineConfig;

/**
 * Cloud text to speech: a Synthesizer speaking the refText of CloudTtsParams.
 */
public class TtsCore extends Synthesizer {
    public TtsCore(TtsCallback callback, EngineConfig config) {
        super(callback, config);
    }

    public void speak(CommonParams params) {
        // The text is taken from refText, which the Synthesizer then overwrites with each piece as
        // it is sent.
        params.setText(params.getRefText());
        start(params);
    }

    public void destroy() {
        release();
    }
}
