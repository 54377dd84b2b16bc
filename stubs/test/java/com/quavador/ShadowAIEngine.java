package com.quavador;

import com.quavador.common.LogConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native speech engine, the library "aiengine" behind the static native methods
 * of {@link AIEngine}, which cannot be had here. A Robolectric shadow (named in
 * robolectric.properties); its class initializer loads no library.
 * <p>
 * It does no speech recognition. What the microphone hears is given to it as text, one line a
 * call, through {@link #hear(String)} (the start and the tests call it); the line waits for the
 * next audio fed to any engine and goes to every audio session running at that moment:
 * <ul>
 * <li>a wake-up session (cn.dnn, cn.wakeup, cn.wakeuprec) whose wake words hold the line wakes.
 * The words are the request's "words" (cn.dnn), else the lines of the wake net file the config
 * names (netBinPath), for cn.wakeuprec together with its recWay keys. A wake word under recWay
 * "none" ends the session; other cn.wakeuprec wakes take the next line as their command;</li>
 * <li>otherwise a recognition session (cn.asr.rec, cn.dlg.ita with audio) sends vad_status 0 and
 * 1, the volume (dB, 0 for silence) of the audio the line came with, vad_status 2 and one final
 * result with the line as result.rec. A line that is a JSON object gives the
 * fields of result instead (rec, conf, post.sem, semantics, ...); conf is 1 unless given, but 0
 * on the local side of a line with semantics and no post (a cloud-only line is outside the local
 * grammar). The local side keeps post, the cloud side semantics. The cloud dialog (cn.dlg.ita) answers only
 * when semantics are given and otherwise reports a network error (70610).</li>
 * </ul>
 * Requests of text are answered after aiengine_stop: the grammar compile (cn.gram) writes the
 * grammar text it got to the request's outputPath and reports that path; cn.sds and the cloud
 * text dialog answer with the request's text (data.input, refText) as result.input; cn.dlgres
 * answers with its address book as JSON text in binary chunks and an empty chunk; speech
 * synthesis (cn.sent.syn, en.syn) sends silent 16-bit mono PCM at the request's sample rate,
 * 200 ms a character, in binary chunks and an empty chunk, and prints "[TTS] text" to standard
 * output. A recognition session stopped before it heard anything ends with an empty result (the
 * cloud dialog with the network error).
 * <p>
 * aiengine_new fails (0) when a resource file the config names is missing. Callbacks come from
 * the stand-in's own thread, never from inside aiengine_start, and stop after cancel or delete.
 * Options: 2 (network state) is accepted; 5 (upload) is accepted when the config has an upload
 * section, the posted JSON waiting in its tmpdir, file upload.queue, while it stays under
 * tmpdirMaxSize; 10 and 11 (licence) always refuse. Robolectric clears its state after each test.
 */
@Implements(value = AIEngine.class, isInAndroidSdk = false)
public class ShadowAIEngine {
    private static final int JSON = 1;
    private static final int BIN = 2;
    private static final int NETWORK_ERROR = 70610;
    /**
     * Wake values from 4 up count as a wake in the SDK.
     */
    private static final int WAKEUP_VALUE = 5;
    private static final int SPEECH_MS_PER_CHAR = 200;
    private static final int DIALOG_CHUNK = 64;
    private static final List<String> RESOURCE_KEYS = Arrays.asList(
            "luaPath", "res", "resBinPath", "netBinPath", "cmdNetBinPath", "cfgPath", "resDirPath");
    private static final List<String> WAKE_CORES = Arrays.asList("cn.dnn", "cn.wakeup", "cn.wakeuprec");
    private static final List<String> TEXT_CORES = Arrays.asList("cn.gram", "cn.sds", "cn.dlgres", "cn.sent.syn", "en.syn");

    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, JSONObject> engines = new LinkedHashMap<Long, JSONObject>();
    private static final Map<Long, Session> sessions = new LinkedHashMap<Long, Session>();
    private static final Queue<String> heard = new ArrayDeque<String>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "aiengine stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The microphone hears line next (a plain sentence, or a JSON object of result fields).
     */
    public static synchronized void hear(String line) {
        heard.add(line);
    }

    @Resetter
    public static synchronized void reset() {
        for (Session session : sessions.values()) {
            session.ended = true;
        }
        sessions.clear();
        engines.clear();
        heard.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long aiengine_new(String config, Object context) {
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
        if (!resourcesPresent(json)) {
            return 0;
        }
        long handle = lastHandle.incrementAndGet();
        synchronized (ShadowAIEngine.class) {
            engines.put(handle, json);
        }
        return handle;
    }

    @Implementation
    protected static int aiengine_start(long engine, String param, byte[] id, AIEngine.aiengine_callback callback) {
        JSONObject params;
        try {
            params = new JSONObject(param);
        } catch (JSONException e) {
            return -1;
        }
        synchronized (ShadowAIEngine.class) {
            JSONObject config = engines.get(engine);
            if (config == null || callback == null) {
                return -1;
            }
            Session session = new Session(config, params, callback);
            Session previous = sessions.put(engine, session);
            if (previous != null) {
                previous.ended = true;
            }
            byte[] recordId = session.recordId.getBytes(StandardCharsets.US_ASCII);
            Arrays.fill(id, (byte) 0);
            System.arraycopy(recordId, 0, id, 0, Math.min(recordId.length, id.length - 1));
        }
        return 0;
    }

    @Implementation
    protected static int aiengine_feed(long engine, byte[] data, int size) {
        final String line;
        final double volume;
        final List<Session> listening = new ArrayList<Session>();
        synchronized (ShadowAIEngine.class) {
            Session session = sessions.get(engine);
            if (session == null || session.stopped || heard.isEmpty()) {
                return 0;
            }
            line = heard.poll();
            volume = volume(data, size);
            for (Session running : sessions.values()) {
                if (!running.stopped && !running.isText()) {
                    listening.add(running);
                }
            }
        }
        worker.execute(() -> deliver(line, volume, listening));
        return 0;
    }

    @Implementation
    protected static int aiengine_echo(long engine, byte[] data, byte[] refData, int size, int flag) {
        return aiengine_feed(engine, data, size);
    }

    @Implementation
    protected static int aiengine_stop(long engine) {
        final Session session;
        synchronized (ShadowAIEngine.class) {
            session = sessions.get(engine);
            if (session == null || session.stopped) {
                return 0;
            }
            session.stopped = true;
        }
        worker.execute(() -> finish(session));
        return 0;
    }

    @Implementation
    protected static synchronized int aiengine_cancel(long engine) {
        Session session = sessions.remove(engine);
        if (session != null) {
            session.ended = true;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int aiengine_delete(long engine) {
        aiengine_cancel(engine);
        return engines.remove(engine) == null ? -1 : 0;
    }

    @Implementation
    protected static int aiengine_opt(long engine, int option, byte[] data, int size) {
        JSONObject config;
        synchronized (ShadowAIEngine.class) {
            config = engines.get(engine);
        }
        if (config == null) {
            return -1;
        }
        switch (option) {
            case 5:
                return upload(config.optJSONObject("upload"), data, size);
            case 10:
            case 11:
                byte[] reply = new JSONObject(map("error", "this device is not licensed")).toString()
                        .getBytes(StandardCharsets.UTF_8);
                Arrays.fill(data, 0, size, (byte) 0);
                System.arraycopy(reply, 0, data, 0, Math.min(reply.length, size));
                return reply.length;
            default:
                return 0;
        }
    }

    @Implementation
    protected static int aiengine_log(long engine, String message) {
        return 0;
    }

    private static boolean resourcesPresent(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                if (!resourcesPresent((JSONObject) value)) {
                    return false;
                }
            } else if (RESOURCE_KEYS.contains(key) && !new File(String.valueOf(value)).exists()) {
                LogConfig.warn("ShadowAIEngine", "missing resource " + value);
                return false;
            }
        }
        return true;
    }

    private static int upload(JSONObject upload, byte[] data, int size) {
        if (upload == null) {
            return -1;
        }
        String tmpdir = upload.optString("tmpdir");
        if (tmpdir.isEmpty()) {
            return 0;
        }
        File queue = new File(tmpdir, "upload.queue");
        if (queue.length() + size + 1 > upload.optLong("tmpdirMaxSize", Long.MAX_VALUE)) {
            return -1;
        }
        queue.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(queue, true)) {
            out.write(data, 0, size);
            out.write('\n');
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /**
     * On the stand-in's thread: the line reaches the sessions that were listening when it was heard.
     */
    private static void deliver(String line, double volume, List<Session> listening) {
        boolean woken = false;
        for (Session session : listening) {
            String word = session.isWake() && !session.awake ? session.wakeWord(line) : null;
            if (word != null) {
                woken = true;
                wake(session, word);
            }
        }
        if (woken) {
            return;
        }
        for (Session session : listening) {
            if ((!session.isWake() || session.awake) && !session.answered) {
                session.answered = true;
                recognise(session, line, volume);
            }
        }
    }

    private static void wake(Session session, String word) {
        JSONObject result;
        if (session.coreType.equals("cn.dnn")) {
            result = new JSONObject(map("wakeupWord", word, "confidence", 1.0));
        } else {
            result = new JSONObject(map("vad_status", 1, "wakeupValue", WAKEUP_VALUE, "wakeupWord", word));
            if (session.coreType.equals("cn.wakeuprec")) {
                boolean commandFollows = !contains(session.recWay("none"), word);
                session.awake = commandFollows;
                put(result, "eof", commandFollows ? 0 : 1);
            }
        }
        session.send(map("recordId", session.recordId, "result", result));
    }

    private static void recognise(Session session, String line, double volume) {
        JSONObject result;
        try {
            result = line.trim().startsWith("{") ? new JSONObject(line) : new JSONObject(map("rec", line));
        } catch (JSONException e) {
            result = new JSONObject(map("rec", line));
        }
        if (!result.has("conf")) {
            put(result, "conf", !session.cloud && result.has("semantics") && !result.has("post") ? 0.0 : 1.0);
        }
        put(result, "eof", 1);
        if (session.isWake()) {
            session.send(map("recordId", session.recordId, "eof", 1, "result", result));
            return;
        }
        if (session.coreType.equals("cn.dlg.ita") && !result.has("semantics")) {
            session.sendNetworkError();
            return;
        }
        for (int status = 0; status <= 2; status++) {
            session.send(map("vad_status", status));
            if (status == 1) {
                session.send(map("volume", volume));
            }
        }
        result.remove(session.cloud ? "post" : "semantics");
        session.send(map("recordId", session.recordId, "eof", 1, "result", result));
    }

    /**
     * On the stand-in's thread, after aiengine_stop.
     */
    private static void finish(Session session) {
        JSONObject request = session.request;
        switch (session.coreType) {
            case "cn.gram":
                String outputPath = request.optString("outputPath");
                try {
                    File output = new File(outputPath);
                    if (output.getParentFile() != null) {
                        output.getParentFile().mkdirs();
                    }
                    Files.write(output.toPath(), request.optString("ebnf").getBytes(StandardCharsets.UTF_8));
                    session.sendFinal(map("outputPath", outputPath));
                } catch (IOException | RuntimeException e) {
                    session.send(map("recordId", session.recordId, "error", "cannot write the grammar net " + outputPath + ": " + e));
                }
                break;
            case "cn.sds":
                JSONObject data = request.optJSONObject("data");
                session.sendFinal(map("input", data == null ? "" : data.optString("input"), "msgID", request.opt("msgID")));
                break;
            case "cn.dlgres":
                byte[] content = new JSONObject(map("recordId", session.recordId,
                        "result", new JSONObject(map("addressBook", request.opt("addressBook")))))
                        .toString().getBytes(StandardCharsets.UTF_8);
                for (int offset = 0; offset < content.length; offset += DIALOG_CHUNK) {
                    session.sendBin(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + DIALOG_CHUNK)));
                }
                session.sendBin(new byte[0]);
                break;
            case "cn.sent.syn":
            case "en.syn":
                synthesize(session, request.optString("refText"));
                break;
            default:
                if (request.has("refText")) {
                    session.sendFinal(map("input", request.optString("refText")));
                } else if (!session.isWake() && !session.answered) {
                    session.answered = true;
                    if (session.coreType.equals("cn.dlg.ita")) {
                        session.sendNetworkError();
                    } else {
                        session.sendFinal(map("rec", "", "conf", 0));
                    }
                }
        }
    }

    private static void synthesize(Session session, String text) {
        if (session.ended) {
            return;
        }
        System.out.println("[TTS] " + text);
        JSONObject audio = session.params.optJSONObject("audio");
        int bytesPerSecond = (audio == null ? 16000 : audio.optInt("sampleRate", 16000)) * 2;
        long total = (long) text.length() * SPEECH_MS_PER_CHAR * bytesPerSecond / 1000;
        int chunk = bytesPerSecond / 10;
        for (long sent = 0; sent < total && !session.ended; sent += chunk) {
            session.sendBin(new byte[(int) Math.min(chunk, total - sent)]);
        }
        session.sendBin(new byte[0]);
    }

    /**
     * The level of 16-bit little-endian PCM in dB of its mean square, 0 for silence.
     */
    private static double volume(byte[] data, int size) {
        int samples = Math.min(size, data.length) / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return samples == 0 || sum < samples ? 0 : 10 * Math.log10(sum / samples);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String normalise(String words) {
        return words.trim().replaceAll("\\s+", " ").toLowerCase();
    }

    private static boolean contains(List<String> words, String word) {
        for (String candidate : words) {
            if (normalise(candidate).equals(normalise(word))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first object under key anywhere in json, or null.
     */
    private static JSONObject find(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        if (json.optJSONObject(key) != null) {
            return json.optJSONObject(key);
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            JSONObject found = find(json.optJSONObject(keys.next()), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    /**
     * One session of one engine: from aiengine_start to the next start, cancel or delete.
     */
    private static final class Session {
        final String recordId = UUID.randomUUID().toString().replace("-", "");
        final JSONObject config;
        final JSONObject params;
        final JSONObject request;
        final String coreType;
        final boolean cloud;
        final AIEngine.aiengine_callback callback;
        volatile boolean stopped;
        volatile boolean ended;
        // Used on the stand-in's thread only.
        boolean answered;
        boolean awake;

        Session(JSONObject config, JSONObject params, AIEngine.aiengine_callback callback) {
            this.config = config;
            this.params = params;
            this.callback = callback;
            JSONObject request = params.optJSONObject("request");
            this.request = request == null ? new JSONObject() : request;
            this.coreType = this.request.optString("coreType");
            this.cloud = "cloud".equals(params.optString("coreProvideType"));
        }

        boolean isWake() {
            return WAKE_CORES.contains(coreType);
        }

        boolean isText() {
            return TEXT_CORES.contains(coreType) || request.has("refText");
        }

        List<String> recWay(String way) {
            return strings(find(config, "recWay") == null ? null : find(config, "recWay").optJSONArray(way));
        }

        /**
         * The wake word line is, or null when it is none of this session's.
         */
        String wakeWord(String line) {
            List<String> words = strings(request.optJSONArray("words"));
            if (!coreType.equals("cn.dnn")) {
                JSONObject wakeup = find(config, "cn.wakeup");
                try {
                    words.addAll(Files.readAllLines(new File(wakeup.optString("netBinPath")).toPath(), StandardCharsets.UTF_8));
                } catch (IOException | RuntimeException e) {
                    // no wake net: only the recWay keys
                }
                words.addAll(recWay("native"));
                words.addAll(recWay("cloud"));
                words.addAll(recWay("none"));
            }
            for (String word : words) {
                if (!word.trim().isEmpty() && normalise(word).equals(normalise(line))) {
                    return word.trim();
                }
            }
            return null;
        }

        void sendFinal(Map<String, Object> result) {
            result.put("eof", 1);
            send(map("recordId", recordId, "eof", 1, "result", new JSONObject(result)));
        }

        void sendNetworkError() {
            send(map("errId", NETWORK_ERROR, "error", "network error: the cloud server cannot be reached", "recordId", recordId));
        }

        void send(Map<String, Object> message) {
            byte[] data = new JSONObject(message).toString().getBytes(StandardCharsets.UTF_8);
            if (!ended) {
                callback.run(recordId.getBytes(StandardCharsets.US_ASCII), JSON, data, data.length);
            }
        }

        void sendBin(byte[] data) {
            if (!ended) {
                callback.run(recordId.getBytes(StandardCharsets.US_ASCII), BIN, data, data.length);
            }
        }
    }
}
