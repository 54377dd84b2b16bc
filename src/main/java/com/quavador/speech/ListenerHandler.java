/*
 * Delivers SpeechEngine events to the SpeechListener on the looper given at construction, the main
 * looper or, under unit tests, a private thread, unpacking msg.obj for each callback.
 * outer.listener is read per message, so a setListener call affects later events.
 */
package com.quavador.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.speech.SpeechEngine.ListenerEvent;

/**
 * The Class ListenerHandler.
 */
final class ListenerHandler extends Handler {
    private SpeechEngine outer;
    ListenerHandler(SpeechEngine speechEngine, Looper looper) {
        super(looper);
        this.outer = speechEngine;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ListenerEvent event = ListenerEvent.fromCode(msg.what);
        switch (event) {
            case MSG_INIT:
                // 0 after successful initialisation, -1 on failure.
                outer.listener.onInit((Integer) msg.obj);
                break;
            case MSG_BEGINNING_OF_SPEECH:
                outer.listener.onBeginningOfSpeech();
                break;
            case MSG_END_OF_SPEECH:
                outer.listener.onEndOfSpeech();
                break;
            case MSG_BUFFER_RECEIVED:
                byte[] buffer = (byte[]) msg.obj;
                outer.listener.onBufferReceived(buffer);
                break;
            // Recorder stopped and released events are consumed without calling the listener.
            case MSG_RECORED_STOPPED:
                break;
            case MSG_RECORED_RELEASED:
                break;
            case MSG_ERROR:
                outer.listener.onError((AIError) msg.obj);
                break;
            case MSG_READY_FOR_SPEECH:
                outer.listener.onReadyForSpeech();
                break;
            case MSG_RESULTS:
                outer.listener.onResults((AIResult) msg.obj);
                break;
            case MSG_RMS_CHANGED:
                outer.listener.onRmsChanged((Float) msg.obj);
                break;
        }
    }
}
