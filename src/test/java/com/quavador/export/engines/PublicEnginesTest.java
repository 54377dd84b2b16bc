/*
 * Runs each public engine the app does not use through one normal case and checks the results
 * reaching its listener. Before every test, setUp installs SilentMicrophone and writes the wake
 * net and the recognition net into the files directory. Each test initialises with status 0,
 * starts the engine with text, a message or heard speech, awaits the result call, and destroys the
 * engine. result comes from AppEnginesTest, and write puts a UTF-8 text file into the files
 * directory.
 */
package com.quavador.export.engines;

import static com.quavador.export.engines.AppEnginesTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavador.AIResult;
import com.quavador.ListenerCalls;
import com.quavador.ShadowAIEngine;
import com.quavador.audio.SilentMicrophone;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AIDialogListener;
import com.quavador.export.listeners.AILocalWakeupASRListener;
import com.quavador.export.listeners.AILocalWakeupListener;
import com.quavador.export.listeners.AITTSListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A normal run of each public engine the assistant does not use.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicEnginesTest {
    /**
     * Written into the wake net and then heard, so both sides always use the same words.
     */
    private static final String WAKE_WORD = "ni hao xiao chi";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListenerCalls calls = new ListenerCalls();

    @Before
    public void setUp() throws Exception {
        SilentMicrophone.install();
        // what the grammar compile makes: the wake net and the recognition net
        write("wakeup.net.bin", WAKE_WORD + "\n");
        write("grammar.net.bin", "$main = da kai shou yin ji;");
    }

    @Test
    public void cloudAsrRecognisesSpeech() throws Exception {
        AICloudASREngine engine = AICloudASREngine.createInstance();
        engine.setVadResource("vad.aicar.bin");
        engine.init(context, calls.of(AIASRListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.start();
        ShadowAIEngine.hear("jin tian tian qi zen me yang");

        AIResult result = (AIResult) calls.await("onResults")[0];
        assertEquals("jin tian tian qi zen me yang", result(result).getString("rec"));
        assertTrue(result.isLast());
        // await also returns a call recorded earlier, so this shows onEndOfSpeech came but not its
        // order relative to onResults.
        calls.await("onEndOfSpeech");
        engine.destroy();
    }

    @Test
    public void cloudDialogAnswersText() throws Exception {
        AICloudDialogEngine engine = AICloudDialogEngine.createInstance();
        engine.setVadResource("vad.aicar.bin");
        engine.init(context, calls.of(AIDialogListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.startWithText("jin tian tian qi");

        // The result's input field is expected to echo the text sent.
        assertEquals("jin tian tian qi", result((AIResult) calls.await("onResults")[0]).getString("input"));
        engine.destroy();
    }

    @Test
    public void cloudTtsSpeaks() throws Exception {
        AICloudTTSEngine engine = AICloudTTSEngine.createInstance();
        engine.init(context, calls.of(AITTSListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.speak("hello", "7");

        assertEquals("7", calls.await("onCompletion")[0]);
        // Besides completing with id "7", the run must report no error at all.
        assertFalse(calls.names().contains("onError"));
        engine.destory();
    }

    @Test
    public void localAsrRecognisesSpeech() throws Exception {
        AILocalASREngine engine = AILocalASREngine.createInstance();
        engine.setResBin("ebnfr.aicar.bin");
        // Unlike the mixed engine, this setNetBin takes only the file name.
        engine.setNetBin("grammar.net.bin");
        engine.setVadResource("vad.aicar.bin");
        engine.init(context, calls.of(AIASRListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.start();
        ShadowAIEngine.hear("da kai shou yin ji");

        assertEquals("da kai shou yin ji", result((AIResult) calls.await("onResults")[0]).getString("rec"));
        // The engine is expected to be idle once the result has arrived.
        assertFalse(engine.isBusy());
        engine.destroy();
    }

    @Test
    public void localDialogAnswersItsMessage() throws Exception {
        // The config file is written into the files directory before setResource names it.
        write("sds.cfg", "sds");
        AILocalDialogEngine engine = AILocalDialogEngine.createInstance();
        engine.setResource("sds.zip", "sds.cfg");
        engine.init(context, calls.of(AIDialogListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.setMsgId(1);
        // put returns the same JSONObject, so the message is built in one expression.
        engine.setMsgData(new JSONObject().put("input", "da dian hua"));
        engine.start();

        assertEquals("da dian hua", result((AIResult) calls.await("onResults")[0]).getString("input"));
        engine.destory();
    }

    @Test
    public void localDialogResJoinsItsChunks() throws Exception {
        AILocalDialogResEngine engine = AILocalDialogResEngine.createInstance();
        engine.setResName("dlgres.bin");
        engine.init(context, calls.of(AIDialogListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.start(new JSONObject().put("zhang san", "10086"));

        AIResult result = (AIResult) calls.await("onResults")[0];
        // The name-to-number pair passed to start is expected back under addressBook.
        assertEquals("10086", result(result).getJSONObject("addressBook").getString("zhang san"));
        engine.destroy();
    }

    @Test
    public void localWakeupWakesOnItsWakeNet() throws Exception {
        AILocalWakeupEngine engine = AILocalWakeupEngine.createInstance();
        engine.setNetBin("wakeup.net.bin");
        engine.setResBin("zhxun_hhnh_20160204.bin");
        engine.init(context, calls.of(AILocalWakeupListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.start();
        ShadowAIEngine.hear(WAKE_WORD);

        Object[] wakeup = calls.await("onWakeup");
        // The third argument is the wake word; the fourth is true here, while the wakeup-ASR
        // engine below reports false.
        assertEquals(WAKE_WORD, wakeup[2]);
        assertEquals(true, wakeup[3]);
        engine.destroy();
    }

    @Test
    public void localWakeupAsrRecognisesTheCommandAfterTheWakeWord() throws Exception {
        AILocalWakeupASREngine engine = AILocalWakeupASREngine.createInstance();
        engine.setWakeupNetBin("wakeup.net.bin");
        engine.setWakeupResBin("zhxun_hhnh_20160204.bin");
        engine.setASRNetBin("grammar.net.bin");
        engine.setASRResBin("ebnfr.aicar.bin");
        engine.setVadResource("vad.aicar.bin");
        engine.init(context, calls.of(AILocalWakeupASRListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.start();
        ShadowAIEngine.hear(WAKE_WORD);
        // The command is heard only after onWakeup has arrived.
        assertEquals(false, calls.await("onWakeup")[3]);
        ShadowAIEngine.hear("da kai shou yin ji");

        // The command heard after the wake word arrives through onAsrResult, not onResults.
        assertEquals("da kai shou yin ji", result((AIResult) calls.await("onAsrResult")[0]).getString("rec"));
        engine.destroy();
    }

    private void write(String name, String text) throws Exception {
        // Files.write with no options creates the file or overwrites it, so setUp and a test may
        // write the same name.
        Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
