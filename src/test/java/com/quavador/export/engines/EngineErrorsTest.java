/*
 * Checks the failures the SDK reports through its listeners and AIError: init status -1, AIError
 * ids on onError, and the error text. Each test uses its own ListenerCalls record and runs with
 * SilentMicrophone installed. The no-speech case reuses AppEnginesTest.mixedEngine with a 300 ms
 * timeout.
 */
package com.quavador.export.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrolor.stub.speech2.R;
import com.quavador.AIError;
import com.quavador.EngineConfig;
import com.quavador.ListenerCalls;
import com.quavador.audio.SilentMicrophone;
import com.quavador.common.Util;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AILocalWakeupDnnListener;
import com.quavador.speech.SpeechEngine;
import com.quavador.speech.SpeechListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The failures the SDK reports: an engine that cannot be created, an error the engine sends,
 * and no speech within the no-speech timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineErrorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListenerCalls calls = new ListenerCalls();

    @Before
    public void setUp() {
        SilentMicrophone.install();
    }

    @Test
    public void engineWithoutItsModelFailsInit() throws Exception {
        AILocalWakeupDnnEngine engine = AILocalWakeupDnnEngine.createInstance();
        // A model name the assets do not contain.
        engine.setResBin("no-such-model.bin");
        engine.init(context, calls.of(AILocalWakeupDnnListener.class), "key", "secret");

        assertEquals(-1, calls.await("onInit")[0]);
        // a resource the assets lack fails an engine's start (70912, 70913)
        assertEquals(-1, Util.copyResource(context, "no-such-model.bin"));
        engine.destroy();
        // the mixed engine fails init when its cloud engine cannot be created, though its local one can
        EngineConfig local = new EngineConfig(null, false);
        local.setContext(context);
        EngineConfig cloud = new EngineConfig(null, false);
        cloud.setContext(context);
        cloud.setLuaName("no-such.lub");
        ListenerCalls mixed = new ListenerCalls();
        SpeechEngine speech = new SpeechEngine();
        speech.init(mixed.of(SpeechListener.class), local, cloud);
        // Awaited on its own recorder, separate from the DNN engine's calls.
        assertEquals(-1, mixed.await("onInit")[0]);
        speech.release();
    }

    @Test
    public void provisionThatCannotBeCopiedIsReported() throws Exception {
        // Makes provision.file a directory, so copying the provision file onto that path cannot
        // succeed.
        assertTrue(new File(context.getFilesDir(), "provision.file").mkdirs());
        AILocalGrammarEngine engine = AILocalGrammarEngine.createInstance();
        engine.setResFileName("ebnfc.aicar.bin");
        engine.init(context, calls.of(AILocalGrammarListener.class), "key", "secret");

        // The first argument of onError is an AIError; this case is expected to carry id 70913.
        assertEquals(70913, ((AIError) calls.await("onError")[0]).getErrId());
        engine.destroy();
    }

    @Test
    public void mockRecordingCutInsideItsHeaderFailsAndReleasesTheRecorder() throws Exception {
        AICloudASREngine engine = AICloudASREngine.createInstance();
        engine.setVadResource("vad.aicar.bin");
        engine.init(context, calls.of(AIASRListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.setUseMock(true);
        // Only the four bytes "RIFF", so the mock recording ends inside the header.
        engine.setData("RIFF".getBytes(StandardCharsets.US_ASCII));
        engine.start();

        assertEquals(70903, ((AIError) calls.await("onError")[0]).getErrId());
        // The recorder is still released after the error, just as after a normal run.
        calls.await("onRecorderReleased");
        engine.destroy();
    }

    @Test
    public void engineErrorIsReported() throws Exception {
        File notADirectory = new File(context.getFilesDir(), "plain.file");
        // A plain file, so the output directory below cannot be created beneath it.
        assertTrue(notADirectory.createNewFile());
        AILocalGrammarEngine engine = AILocalGrammarEngine.createInstance();
        engine.setResFileName("ebnfc.aicar.bin");
        engine.setOutputPath(new File(notADirectory, "a.net.bin").getPath());
        engine.init(context, calls.of(AILocalGrammarListener.class), "key", "secret");
        engine.setEbnf("$main = da kai shou yin ji;");
        engine.update();

        AIError error = (AIError) calls.await("onError")[0];
        // The error text is expected to name the output file that could not be written.
        assertTrue(error.getError().contains("a.net.bin"));
        // id and text are read from the message, also inside "result": a server's 500 drops only the cloud side
        AIError server = new AIError("{\"result\":{\"ErrId\":500,\"error\":\"server\"}}", "r2");
        assertEquals(500, server.getErrId());
        assertEquals("server", server.getError());
        engine.destroy();
    }

    @Test
    public void silenceEndsRecognitionWithNoSpeechError() throws Exception {
        AIMixASREngine engine = AppEnginesTest.mixedEngine(calls, 300);
        // Nothing is heard after start, so the 300 ms no-speech timeout ends the run.
        engine.start();

        AIError error = (AIError) calls.await("onError")[0];
        assertEquals(70904, error.getErrId());
        // toString gives JSON whose "error" field holds the tip_error_no_speak string resource.
        assertEquals(context.getString(R.string.tip_error_no_speak), new JSONObject(error.toString()).getString("error"));
        // The error also leaves the engine idle.
        assertFalse(engine.isBusy());
        engine.destroy();
    }
}
