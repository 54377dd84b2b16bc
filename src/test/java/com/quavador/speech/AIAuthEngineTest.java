package com.quavador.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavador.ListenerCalls;
import com.quavador.export.listeners.AIAuthListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AIAuthEngineTest {

    @Test
    public void licenceCheckRefuses() throws Exception {
        ListenerCalls calls = new ListenerCalls();
        AIAuthEngine auth = AIAuthEngine.getInstance(RuntimeEnvironment.getApplication());
        auth.setOnAuthListener(calls.of(AIAuthListener.class));
        auth.init("key", "secret", "SN0001");

        assertFalse(auth.isAuthed());
        assertFalse(auth.doAuth());
        assertEquals("[onAuthFailed]", calls.names().toString());
        auth.destroy();
    }
}
