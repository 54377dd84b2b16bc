/*
 * Drives the speech engines through the same setup calls the app makes, with SilentMicrophone
 * installed before each test, and checks what reaches their listeners. Each test records listener
 * calls through one ListenerCalls proxy and blocks on await, which runs the main looper until the
 * named call has been recorded. Text passed to ShadowAIEngine.hear is expected back as the
 * recognised text. mixedEngine builds the configured mixed recognizer, also used by
 * EngineErrorsTest, and result pulls the inner result object out of an AIResult.
 */
package com.quavador.export.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.cyrolor.TestWait;
import com.cyrolor.stub.speech2.R;
import com.quavador.AIResult;
import com.quavador.IMergeRule;
import com.quavador.ListenerCalls;
import com.quavador.ShadowAIEngine;
import com.quavador.audio.SilentMicrophone;
import com.quavador.common.Util;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.export.listeners.AILocalWakeupDnnListener;
import com.quavador.export.listeners.AITTSListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.ToIntFunction;

/**
 * The engines the assistant uses, set up and driven as ManageQuavador and Speak do.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEnginesTest {
    /**
     * The Robolectric application; its files directory holds the provision file, the nets and the
     * compile output the tests write and read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty call record.
     */
    private final ListenerCalls calls = new ListenerCalls();

    @Before
    public void setUp() {
        SilentMicrophone.install();
    }

    @Test
    public void dnnWakeupWakesOnTheWakeWordAndReleasesTheRecorder() throws Exception {
        // Taken from the string resource, so the words given to the engine and the words heard
        // always match.
        String wakeWord = context.getString(R.string.hello_xiaochi);
        AILocalWakeupDnnEngine engine = AILocalWakeupDnnEngine.createInstance();
        engine.setResBin("zhxun_hhnh_20160204.bin");
        engine.init(context, calls.of(AILocalWakeupDnnListener.class), "key", "secret");
        // The first argument of onInit is the init status: 0 here, and -1 when EngineErrorsTest
        // makes init fail.
        assertEquals(0, calls.await("onInit")[0]);
        // init copied the provision file; a start copies it again (dropping the serial) only once it differs
        assertEquals(0, Util.copyResource(context, "provision.file"));
        // Replacing the copy with a single zero byte makes it differ from the asset, so the next
        // copyResource returns 1 where the identical copy gave 0.
        Files.write(new File(context.getFilesDir(), "provision.file").toPath(), new byte[1]);
        assertEquals(1, Util.copyResource(context, "provision.file"));
        engine.setStopOnWakeupSuccess(true);
        engine.setWords(new String[]{wakeWord});
        engine.start();
        // Other speech is heard first; since await returns the first onWakeup, the check below
        // also shows that this phrase did not wake the engine.
        ShadowAIEngine.hear("da kai shou yin ji");
        ShadowAIEngine.hear(wakeWord);

        // The third argument of onWakeup carries the recognised wake word.
        assertEquals(wakeWord, calls.await("onWakeup")[2]);
        calls.await("onRecorderReleased");
        List<String> names = calls.names();
        // The check runs after the recorder is released; first and last index are equal only when
        // onWakeup came exactly once, as stop-on-wakeup requires.
        assertEquals(names.indexOf("onWakeup"), names.lastIndexOf("onWakeup"));
        engine.destroy();
    }

    @Test
    public void grammarCompileWritesTheNetItReports() throws Exception {
        String output = new File(context.getFilesDir(), "a.net.bin").getPath();
        AILocalGrammarEngine engine = AILocalGrammarEngine.createInstance();
        engine.setResFileName("ebnfc.aicar.bin");
        engine.setOutputPath(output);
        engine.init(context, calls.of(AILocalGrammarListener.class), "key", "secret");
        engine.setEbnf("$main = da kai shou yin ji;");
        engine.update();

        // The second argument of onUpdateCompleted is the path of the compiled net, which must
        // equal the configured output path.
        assertEquals(output, calls.await("onUpdateCompleted")[1]);
        assertTrue(new File(output).length() > 0);
        assertFalse(calls.names().contains("onError"));
        engine.destroy();
    }

    @Test
    public void mixedEngineReturnsTheHeardLine() throws Exception {
        // A 10 s no-speech timeout keeps silence from ending the run before hear is called;
        // EngineErrorsTest passes 300 ms to get that error.
        AIMixASREngine engine = mixedEngine(calls, 10000);
        engine.start();
        ShadowAIEngine.hear("da kai shou yin ji");

        AIResult result = (AIResult) calls.await("onResults")[0];
        assertTrue(result.isLast());
        assertEquals("da kai shou yin ji", result(result).getString("rec"));
        List<String> names = calls.names();
        // The contains check is needed because a missing onBeginningOfSpeech gives index -1, which
        // would pass the order comparison.
        assertTrue(names.contains("onBeginningOfSpeech") && names.indexOf("onBeginningOfSpeech") < names.indexOf("onResults"));
        engine.destroy();
    }

    @Test
    public void mixedEngineMergesCloudSemantics() throws Exception {
        AIMixASREngine engine = mixedEngine(calls, 10000);
        engine.start();
        // The heard line carries conf 0.3, below the merge rule's 0.6, so when a cloud result
        // exists the rule returns it; the assertion expects the weather domain to come through.
        ShadowAIEngine.hear("{\"rec\":\"jin tian tian qi\",\"conf\":0.3,\"semantics\":{\"request\":{\"domain\":\"weather\"}}}");

        JSONObject result = result((AIResult) calls.await("onResults")[0]);
        assertEquals("weather", result.getJSONObject("semantics").getJSONObject("request").getString("domain"));
        engine.destroy();
    }

    @Test
    public void localTtsReportsReadyProgressAndCompletion() throws Exception {
        AILocalTTSEngine engine = AILocalTTSEngine.createInstance();
        engine.setResource("zhilingf.v0.4.11.bin", "zhilingf.v0.4.11.bin");
        engine.setRealBack(true);
        // room for the cache: 16 MB free on external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage stats are registered before the cache is turned on and the engine is
        // initialised.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 4000, 4000);
        engine.setUseCahce(true, 20);
        engine.init(context, calls.of(AITTSListener.class), "key", "secret");
        assertEquals(0, calls.await("onInit")[0]);
        engine.setLeftMargin(25);
        engine.setRightMargin(25);
        engine.setSpeechRate(0.85f);
        // The second argument is the utterance id that onReady and onCompletion hand back as their
        // first argument.
        engine.speak("你好，我在。", "1024");

        assertEquals("1024", calls.await("onReady")[0]);
        assertEquals("1024", calls.await("onCompletion")[0]);
        List<String> names = calls.names();
        assertTrue(names.indexOf("onReady") < names.indexOf("onProgress"));
        // Together with the line above this also requires onProgress to be present, since its
        // index -1 would fail the first comparison.
        assertTrue(names.indexOf("onProgress") < names.indexOf("onCompletion"));
        // the same text again plays whole from the cache, through pause and resume; stop ends it
        ToIntFunction<String> count = name -> Collections.frequency(calls.names(), name);
        // A one-element array, because the listener lambda can only capture effectively final
        // locals but must add up the bytes.
        long[] bytes = {0};
        // The listener takes and gives back the single permit on every write, so audio flows
        // freely until the test holds the permit, which stalls the writing thread.
        Semaphore gate = new Semaphore(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            bytes[0] += data.length;
            gate.acquireUninterruptibly();
            gate.release();
        });
        engine.speak("你好，我在。", "1024");
        TestWait.until(() -> count.applyAsInt("onCompletion") == 2);
        assertEquals(2, count.applyAsInt("onReady"));
        // Bytes written by one complete playback of the cached text, counted since the listener
        // was added.
        long once = bytes[0];
        gate.acquireUninterruptibly(); // while the gate is taken, the player waits in its first write
        engine.speak("你好，我在。", "1024");
        // The third onReady shows playback has begun, while its write is held at the gate.
        TestWait.until(() -> count.applyAsInt("onReady") == 3);
        engine.pause();
        // The permit is released only after pause, so the stalled write finishes inside the paused
        // state before resume.
        gate.release();
        engine.resume();
        TestWait.until(() -> count.applyAsInt("onCompletion") == 3);
        // Exactly twice the single-run bytes: the paused and resumed playback wrote the whole text
        // once, with nothing lost or repeated.
        assertEquals(2 * once, bytes[0]);
        gate.acquireUninterruptibly();
        engine.speak("你好，我在。", "1024");
        // Stop comes while the first write is held; after the gate opens and 300 ms pass, the
        // count stays at 3, so a stopped utterance gets no onCompletion.
        engine.stop();
        gate.release();
        Thread.sleep(300);
        assertEquals(3, count.applyAsInt("onCompletion"));
        // a new text replaces one that the player has finished but whose completion is not yet handed on
        long heard = bytes[0];
        engine.speak("请稍等。", "1025");
        // Polls for at most 500 × 10 ms = 5 s until new bytes show the player has started on the
        // new text.
        for (int i = 0; i < 500 && bytes[0] == heard; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        engine.speak("好的。", "1026");
        TestWait.until(() -> count.applyAsInt("onCompletion") == 4);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still 4 after extra time and a main-looper run, so the two texts together
        // produce only one completion.
        assertEquals(4, count.applyAsInt("onCompletion"));
        engine.destory();
    }

    @Test
    public void releaseAfterSwitchingToAnOwnThreadLeavesTheSharedThreadRunning() throws Exception {
        AIMixASREngine mixed = mixedEngine(calls, 10000);
        mixed.setUseIndividualThread(true);
        mixed.destroy();
        // Two rounds: after one engine switched to its own thread is destroyed, a new grammar
        // engine must still initialise with status 0.
        for (int i = 0; i < 2; i++) {
            // A fresh recorder per round, since await returns the first matching call and would
            // otherwise find the previous round's onInit.
            ListenerCalls grammarCalls = new ListenerCalls();
            AILocalGrammarEngine grammar = AILocalGrammarEngine.createInstance();
            grammar.setResFileName("ebnfc.aicar.bin");
            grammar.init(context, grammarCalls.of(AILocalGrammarListener.class), "key", "secret");
            assertEquals(0, grammarCalls.await("onInit")[0]);
            grammar.setUseIndividualThread(true);
            grammar.destroy();
        }
    }

    /**
     * The mixed engine as ManageQuavador sets it up: the compiled grammar net in place, local
     * results preferred when confident, and a merge rule that takes the cloud when the local
     * result is not confident.
     */
    static AIMixASREngine mixedEngine(ListenerCalls calls, int noSpeechTimeout) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The grammar text itself is written as the net file the engine is given below.
        Files.write(new File(context.getFilesDir(), "grammar.net.bin").toPath(),
                "$main = da kai shou yin ji;".getBytes(StandardCharsets.UTF_8));
        AIMixASREngine engine = AIMixASREngine.createInstance();
        engine.setResBin("ebnfr.aicar.bin");
        engine.setNetBin("grammar.net.bin", true);
        engine.setRTMode(2);
        engine.setCloudVadEnable(false);
        engine.setVadResource("vad.aicar.bin");
        engine.setRes("aicar");
        engine.setUseXbnfRec(true);
        engine.setUsePinyin(true);
        engine.setUseForceout(false);
        engine.setAthThreshold(0.6f);
        engine.setLthThreshold(0.6f);
        engine.setIsRelyOnLocalConf(true);
        engine.setLocalBetterDomains(new String[]{"phone", "radio", "volume", "brightness", "eq", "opt", "app"});
        engine.setWaitCloudTimeout(5000);
        engine.setPauseTime(500);
        engine.setUseConf(true);
        // Callers choose the silence limit: 10000 in AppEnginesTest, 300 in EngineErrorsTest.
        engine.setNoSpeechTimeOut(noSpeechTimeout);
        engine.setMergeRule(new IMergeRule() {
            @Override
            public AIResult mergeResult(AIResult localResult, AIResult cloudResult) {
                try {
                    // Example: cloud null gives local; local conf 0.8 gives local; local conf 0.3
                    // with a cloud result gives cloud; a local result without conf throws and
                    // yields null.
                    return cloudResult == null || result(localResult).getDouble("conf") >= 0.6 ? localResult : cloudResult;
                } catch (JSONException e) {
                    return null;
                }
            }
        });
        engine.init(context, calls.of(AIASRListener.class), "key", "secret");
        engine.setUseCloud(true);
        // The listener is already recording, so an onInit sent before setUseCloud is still found
        // by await.
        assertEquals(0, calls.await("onInit")[0]);
        engine.setNetWorkState("WIFI");
        return engine;
    }

    static JSONObject result(AIResult result) throws JSONException {
        assertNotNull(result);
        // Copies the result object through its string form and takes its "result" member, throwing
        // JSONException when that member is missing.
        return new JSONObject(result.getResultObject().toString()).getJSONObject("result");
    }
}
