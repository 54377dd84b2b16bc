/*
 * Wraps an offline speech synthesizer with an optional on-disk cache of synthesized audio. Callers
 * set paths and parameters, then call init. init builds the Synthesizer and, when caching is on, a
 * DefaultEngine player fed by a PlayCallback. speak builds a key from the text, modelPath, speech
 * rate and both margins. It then either replays the cached file through the player, or points the
 * save path at a new cache file and starts synthesis. The key-to-file map is an LRUMap kept as a
 * Base64 serialized string in SharedPreferences; init loads it, destory writes it back, and
 * TtsEngineCallback forwards synthesizer and player events to the AITTSListener tagged with
 * utteranceId.
 */
package com.quavador.export.engines;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Base64;

import com.quavador.AIError;
import com.quavador.AISampleRate;
import com.quavador.EngineConfig;
import com.quavador.audio.EventListener;
import com.quavador.common.HashUtil;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.SentSynConfig;
import com.quavador.core.CacheSource;
import com.quavador.core.DefaultEngine;
import com.quavador.core.Player;
import com.quavador.core.PlayCallback;
import com.quavador.core.SynthesizerCallback;
import com.quavador.core.Synthesizer;
import com.quavador.core.TextSegment;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.params.LocalTtsParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.collections4.map.LRUMap;

/**
 * 离线语音合成引擎的主入口，开发者可使用该类创建或销毁一个实例、设置合成相关信息以及其他自定义操作。
 */
@TargetApi(8)
public class AILocalTTSEngine {
    static final String TAG = AILocalTTSEngine.class.getName();

    /**
     * Id from the latest speak call; the callbacks read it when an event arrives, so an event that
     * lands after a newer speak call carries the newer id.
     */
    String utteranceId;

    /**
     * Maximum number of cache entries, set by setUseCahce and capped there by free external
     * storage; a value of zero or less turns caching off in init.
     */
    private int cacheSize;

    /**
     * Passed to core.enableProfiling in init; stays null unless setDBable was called first.
     */
    private String dbPath;

    /**
     * Either a bare file name, resolved against the resource directory, or a path to an existing
     * file; init branches on which. It is also part of every cache key, so changing it misses
     * entries cached under the old value.
     */
    private String modelPath;

    /**
     * Set only by the deprecated two-argument setResource; when non-empty it replaces modelPath in
     * the resource list, but not in the resolved model path.
     */
    private String resName;

    /**
     * Maps each cache key to the path of its synthesized audio file; it is bounded by cacheSize
     * and evicts from firstKey when full.
     */
    private LRUMap<String, String> lrcCache;

    /**
     * Preferences file "lruCache" holding the serialized map under "lrc_map"; it is assigned in
     * init, so loadLrcCache and the write in destory depend on init having run.
     */
    private SharedPreferences prefs;

    private SentSynConfig modelConfig;

    /**
     * Requested by setUseCahce and forced off in init when cacheSize is not positive. It gates
     * player creation, cache lookup in speak and the map write in destory.
     */
    private boolean useCache = false;

    private EngineConfig core;

    private PlayCallback cacheReader;

    /**
     * Created only when caching is on, which is why each use is null-checked.
     */
    private Player audioPlayer;

    AITTSListener listener;

    private Synthesizer synthesizer;

    private LocalTtsParams params;
    /**
     * True from the start of a cached playback until the next synthesizer start; pause, resume,
     * stop and setupVolume use it to decide whether to drive the player as well.
     */
    boolean playingFromCache = false;

    private AILocalTTSEngine() {
        core = new EngineConfig(null, false);
        core.setUserData("AILocalTTSEngine");
        modelConfig = new SentSynConfig();
        params = new LocalTtsParams();
    }

    /**
     * Restores the map from preferences and keeps it only when its maxSize is at most the current
     * cacheSize. In every other case, including a decode or class error, it deletes all files in
     * ttsCache and starts an empty map of cacheSize entries. Example: a saved map of 50 entries
     * with cacheSize now 20 is discarded.
     */
    private void loadLrcCache() {
        LogConfig.debug(TAG, "read from sharedPerference");
        String lrcMapStr = prefs.getString("lrc_map", null);
        if (!TextUtils.isEmpty(lrcMapStr)) {
            byte[] base64Bytes = Base64.decode(lrcMapStr, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                lrcCache = (LRUMap<String, String>) ois.readObject();
                // An LRUMap's bound is fixed when it is built, so a saved map larger than the
                // current limit cannot be shrunk and falls through to the reset below.
                if (lrcCache != null && lrcCache.maxSize() <= cacheSize) {
                    return;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // Clearing the directory keeps the disk in step with the new empty map, because no key
        // points to the old files any more.
        File cacheFile = new File(core.getResourceName().getExternalCacheDir()
                + File.separator + "ttsCache");
        if (cacheFile.exists() && cacheFile.isDirectory()) {
            File[] files = cacheFile.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        LogConfig.warn(TAG, "not found in sp, create new lrc cache");
        lrcCache = new LRUMap<String, String>(cacheSize);
    }

    /**
     * 创建一个AILocalTTSEngine实例，用于完成离线语音合成功能。
     */
    public static AILocalTTSEngine createInstance(){
        return new AILocalTTSEngine();
    }

    /**
     * {@link AILocalTTSEngine#createInstance()}
     */
    @Deprecated
    public static AILocalTTSEngine getInstance() {
        return new AILocalTTSEngine();
    }

    /**
     * 销毁AILocalTTSEngine实例。
     */
    public void destory() {
        // Releases the synthesizer and player first, then stores the map, so cached files can be
        // found again by a later init with the same or a larger cacheSize.
        if (synthesizer != null) {
            synthesizer.release();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (useCache) {
            LogConfig.debug(TAG, "write lru map to sp");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(lrcCache);
                String lrcMapStr = new String(Base64.encode(baos.toByteArray(),
                        Base64.DEFAULT));
                // commit writes the preference synchronously on the calling thread.
                prefs.edit().putString("lrc_map", lrcMapStr).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After this, a resource or model path must be set again before the instance is passed to
        // init.
        resName = null;
        modelPath = null;
    }

    /**
     * 获取使用的合成模型名字, 如en.syn。
     */
    public String getModelName() {
        return modelConfig.getModelName();
    }

    /**
     * 在开始合成之前，需要设置相应的回调监听器并进行AILocalTTSEngine的初始化创建，该方法用于完成这一工作。
     *
     * @param context  上下文
     * @param listener 合成回调监听器
     * @param appkey   应用appkey
     * @param secret   应用secret
     */
    public void init(Context context, AITTSListener listener, String appkey,
                     String secret) {
        // Order matters here: credentials and the profiling path go into core before
        // setNativeOptions and Synthesizer construction, and prefs is assigned before loadLrcCache
        // reads it.
        this.listener = listener;
        TtsEngineCallback engineCallback = new TtsEngineCallback();
        core.setContext(context);
        core.setAppKey(appkey);
        core.setSecretKey(secret);
        core.enableProfiling(dbPath);
        String fixModelPath;
        // A modelPath with no parent directory is treated as a resource name. Example:
        // "cn.sent.syn.ext7.res.bin" becomes the resource list entry and resolves to
        // <resourceDir>/cn.sent.syn.ext7.res.bin.
        if (new File(modelPath).getParent() == null) {
            String[] resIpList = null;
            String resource;
            if (!TextUtils.isEmpty(resName) || !TextUtils.isEmpty(modelPath)) {
                // resName wins when both are non-empty, yet fixModelPath below is still built from
                // modelPath.
                resource = TextUtils.isEmpty(resName) ? modelPath : resName;
                resIpList = new String[]{resource};
            } else {
                LogConfig.error("VoiceSdk Error", "tts resource file not specified!");
            }
            core.setResourceList(resIpList);
            fixModelPath = Util.getResourceDir(context) + File.separator
                    + modelPath;
        } else if (new File(modelPath).exists()) {
            fixModelPath = modelPath;
        } else {
            // A missing file leaves a null path in modelConfig; the problem is only logged and
            // init carries on.
            fixModelPath = null;
            LogConfig.error(TAG, "Model file :" + modelPath + " not found !!");
        }
        modelConfig.setResBinPath(fixModelPath);
        core.setNativeOptions(modelConfig);
        synthesizer = new Synthesizer(engineCallback, core);
        prefs = context.getSharedPreferences("lruCache", Context.MODE_PRIVATE);
        // The default cacheSize of 0, when setUseCahce was never called, also lands here.
        if (cacheSize <= 0) {
            useCache = false;
        }
        if (useCache) {
            audioPlayer = new DefaultEngine();
            cacheReader = new PlayCallback();
            // The player always outputs on STREAM_SYSTEM at SAMPLE_RATE_16K. setStreamType and
            // setSampleRate only reach params for the synthesizer.
            audioPlayer.setOutput(context, AudioManager.STREAM_SYSTEM,
                    AISampleRate.SAMPLE_RATE_16K.getValue());
            audioPlayer.setCallback(cacheReader);
            // One engineCallback serves both the synthesizer and the player, so both report to the
            // same listener.
            audioPlayer.setEventListener(engineCallback);
            loadLrcCache();
        }
    }

    /**
     * 暂停合成。
     */
    public void pause() {
        if (synthesizer != null) {
            synthesizer.pause();
        }
        // The synthesizer is paused in every case; the player is paused only when the current
        // utterance came from the cache.
        if (playingFromCache && audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * 继续合成。
     */
    public void resume() {
        if (synthesizer != null) {
            synthesizer.resume();
        }
        if (playingFromCache && audioPlayer != null) {
            audioPlayer.start();
        }
    }

    /**
     * 实例化生成DB文件并保存
     *
     * @param savePath DB文件保存路径
     */
    public void setDBable(String savePath) {
        dbPath = savePath;
    }

    /**
     * 设置deviceId
     *
     * @param deviceId 设备id
     */
    public void setDeviceId(String deviceId) {
        params.setDeviceId(deviceId);
    }

    /**
     * 设置使用的语言模型
     *
     * <li>0 中文模型
     * <li>1 英文模型
     * <p>其他值使用中文模型
     *
     * @param language 指定模型语种。
     */
    public void setLanguage(int language) {
        // Any value other than 1 selects cn.sent.syn, but the raw value still reaches
        // params.selectVoice unchanged.
        switch (language) {
            case 0:
                modelConfig.setType("cn.sent.syn");
                break;
            case 1:
                modelConfig.setType("en.syn");
                break;
            default:
                modelConfig.setType("cn.sent.syn");
                break;
        }
        params.selectVoice(language);
    }

    /**
     * 设置合成出来的音频左边音量的百分比
     *
     * @param leftMargin 左边音量的百分比
     */
    public void setLeftMargin(int leftMargin) {
        params.setLeftMargin(leftMargin);
    }

    /**
     * 设置lua资源名字，比如:"en_syn.lua"
     *
     * @param luaName lua资源名字
     */
    public void setLuaResName(String luaName) {
        core.setLuaName(luaName);
    }

    /**
     * 设置模型资源文件路径，比如"cn.sent.syn"
     *
     * @param path 模型资源文件路径
     */
    public void setModelPath(String path) {
        modelPath = path;
    }

    /**
     * 设置合成阻塞模式
     *
     * @param isRealBack 是否是阻塞模式
     */
    public void setRealBack(boolean isRealBack) {
        // The mapping is inverted: true is stored as 0 and false as 1.
        params.setRealBack(isRealBack ? 0 : 1);
    }

    /**
     * 通过相对地址加载合成资源与模型。
     * <p>
     * 比如传入"cn.sent.syn.ext7.res.bin"
     *
     * @param res 合成资源文件名
     */
    public void setResource(String res) {
        // This has the same effect as setModelPath; init decides from the string's form whether it
        // is a name or a path.
        modelPath = res;
    }

    /**
     * 设置合成资源文件名,和模型文件路径，如现在有资源res为
     * /sdcard/Android/data/your_app_pkg_name/cache/speech/cn.sent.syn.ext7.res.bin，
     * model文件为/sdcard/Android/data/your_app_pkg_name/cache/speech/cn.sent.syn.model。
     *
     * @param res       合成资源文件名
     * @param modelPath 模型文件完整路径，例如：/sdcard/xxx/xxx
     */
    @Deprecated
    public void setResource(String res, String modelPath) {
        this.resName = res;
        this.modelPath = modelPath;
    }

    /**
     * 设置合成出来的音频右边音量的百分比
     *
     * @param rightMargin 右边音量的百分比
     */
    public void setRightMargin(int rightMargin) {
        params.setRightMargin(rightMargin);
    }

    /**
     * 设置音频的采样频率。
     *
     * @param rate 采样频率
     */
    public void setSampleRate(AISampleRate rate) {
        params.setSampleRate(rate);
    }

    /**
     * 设置合成输出音频路径
     *
     * @param savePath 音频文件输出路径
     */
    public void setSavePath(String savePath) {
        params.setSavePath(savePath);
    }

    /**
     * 设置合成的语速
     *
     * @param rate 语速
     */
    public void setSpeechRate(float rate) {
        params.setSpeechRate(rate);
    }

    /**
     * 设置合成出来的声音大小。
     *
     * @param volume 音量
     */
    public void setSpeechVolume(int volume) {
        params.setSpeechVolume(volume);
    }

    /**
     * 设置音频流类型
     *
     * @param streamType 音频流类型，如{@link AudioManager#STREAM_MUSIC}
     */
    public void setStreamType(int streamType) {
        params.setStreamType(streamType);
    }

    /**
     * 设置是否使用cache
     *
     * @param useCache 是否使用cache
     * @param maxSize  最大合成缓存条数，不超过外部存储可用空间所能容纳的条数
     */
    public void setUseCahce(boolean useCache, int maxSize) {
        // Call this before init, which reads both values. Cap example: if free external storage
        // reports 6,400,000, the cap is 6,400,000 / 640000 = 10, so a requested maxSize of 50
        // becomes 10.
        this.useCache = useCache;
        cacheSize = maxSize;
        int availableExternalMemorySizeInNumber = (int) (Util.getAvailableExternalMemorySize() / 640000L);
        if (cacheSize > availableExternalMemorySizeInNumber) {
            cacheSize = availableExternalMemorySizeInNumber;
        }
        LogConfig.debug(TAG, "current available size is: " + availableExternalMemorySizeInNumber + " , set: " + cacheSize);
    }

    /**
     * 设置是否启用单独线程。
     *
     * @param enable 是否启用单独线程
     */
    public void setUseIndividualThread(boolean enable) {
        core.setVerbose(enable);
    }

    /**
     * 设置应用userId
     *
     * @param userid 应用userId
     */
    public void setUserId(String userid) {
        params.setUserId(userid);
    }

    /**
     * 设置合成的音频的左右声道的音量大小
     *
     * @param leftVolume  左声道音量大小
     * @param rightVolume 右声道音量大小
     */
    public void setupVolume(float leftVolume, float rightVolume) {
        // Volume goes to the player only during cached playback. Otherwise it goes to the
        // synthesizer, which exists only after init.
        if (playingFromCache && audioPlayer != null) {
            audioPlayer.setVolume(leftVolume, rightVolume);
        } else {
            synthesizer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * 合成开始，结果通过{@link AITTSListener}抛出。
     *
     * @param words       合成文本
     * @param utteranceId 指定合成id，在{@link AITTSListener}的回调中带回
     */
    public void speak(String words, String utteranceId) {
        // Locking on the engine keeps speak and the cache recovery in onError from interleaving
        // their map and params updates.
        synchronized (this) {
            params.setText(words);
            this.utteranceId = utteranceId;
            // Only text, modelPath, speech rate and the two margins form the key, joined with no
            // separator. Example: "hi", "en.syn", a rate printed as 1.0 and margins 0 and 0 give
            // "hien.syn1.000".
            String key = words + modelPath + params.getSpeechRate() + params.getLeftMargin() + params.getRightMargin();
            if (useCache && lrcCache != null && audioPlayer != null) {
                // A hit is played only when the file is longer than 44 bytes. A missing file
                // reports length 0, so the key falls through and is re-synthesized into the same
                // hashed path.
                if (lrcCache.containsKey(key)) {
                    String filePath = lrcCache.get(key);
                    File cache = new File(filePath);
                    // 缓存文件长度超过44字节才会被播放
                    if (cache.length() > 44) {
                        cacheReader.reset();
                        words.length();
                        cacheReader.setCacheSource(new CacheSource(new TextSegment(words), cache));
                        cacheReader.setCacheSource(new CacheSource(null, null));
                        audioPlayer.start();
                        // The return skips the synthesizer start, so playingFromCache stays true
                        // until the next synthesis.
                        playingFromCache = true;
                        LogConfig.debug(TAG, "use cache file: " + cache.getAbsolutePath());
                        return;
                    }
                }
                // When the map is full, the least recently used entry is removed and its file
                // deleted before the new key is added, so the map never exceeds maxSize.
                if (lrcCache.isFull()) {
                    LogConfig.warn(TAG, "cache is full , cache size is :" + lrcCache.size()
                            + ", cache max size is :" + lrcCache.maxSize());
                    String s = lrcCache.remove(lrcCache.firstKey());
                    File cacheFile = new File(s);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                        LogConfig.info(TAG, "delete cache file: " + cacheFile.getAbsolutePath());
                    }
                }
                // The file name is a hash of the key, placed under the external cache dir in
                // ttsCache. setSavePath makes the synthesizer write there, and the entry is
                // registered before synthesis has produced the file.
                String newCacheFile = HashUtil.hash(key, "");
                String cachePath = core.getResourceName().getExternalCacheDir()
                        + File.separator + "ttsCache" + File.separator + newCacheFile;
                setSavePath(cachePath);
                lrcCache.put(key, cachePath);
            }
            // This path is also the only one taken when caching is off.
            if (synthesizer != null) {
                synthesizer.start(params);
                playingFromCache = false;
            }
        }
    }

    /**
     * 停止合成
     */
    public void stop() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
        if (playingFromCache && audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Serves as both the player's EventListener and the SynthesizerCallback; paired callbacks
     * (onProgressChanged and onProgress, both onCompletion forms, onPrepared and onReady) map to
     * the same listener call.
     */
    final class TtsEngineCallback implements EventListener, SynthesizerCallback {
        private AILocalTTSEngine engine = AILocalTTSEngine.this;

        @Override
        public final void onProgressChanged(int c, int total,
                                            boolean isRefTextTTSFinished) {
            if (engine.listener != null) {
                engine.listener.onProgress(c, total, isRefTextTTSFinished);
            }
        }

        @Override
        public final void onProgress(int c, int total,
                                     boolean isRefTextTTSFinished) {
            if (engine.listener != null) {
                engine.listener.onProgress(c, total, isRefTextTTSFinished);
            }
        }

        @Override
        public final void onInit(int state) {
            if (engine.listener != null) {
                engine.listener.onInit(state);
            }
        }

        @Override
        public final void onCompletion() {
            if (engine.listener != null) {
                engine.listener.onCompletion(engine.utteranceId);
            }
        }

        @Override
        public final void onCompletion(long time) {
            if (engine.listener != null) {
                engine.listener.onCompletion(engine.utteranceId);
            }
        }

        @Override
        public final void onError(AIError error) {
            // Error 72204 is handled here and never reaches the listener. During cached playback
            // it deletes the cached file, maps the same key to the same hashed path again and
            // restarts synthesis with the saved text. Outside cached playback it is only logged.
            if (error.getErrId() == 72204) {
                // 播放缓存出错时删除该缓存文件并重新合成
                if (engine.playingFromCache) {
                    // This locks the same monitor as speak, since both change lrcCache, params and
                    // playingFromCache.
                    synchronized (AILocalTTSEngine.this) {
                        String words = engine.params.getText();
                        // The key is rebuilt from the current params, so it matches speak's key
                        // only if rate and margins have not changed since that call.
                        String key = words + engine.modelPath
                                + engine.params.getSpeechRate() + engine.params.getLeftMargin() + engine.params.getRightMargin();
                        if (engine.useCache && engine.lrcCache != null) {
                            String filePath = engine.lrcCache.get(key);
                            if (!TextUtils.isEmpty(filePath)) {
                                File cache = new File(filePath);
                                if (cache.exists()) {
                                    cache.delete();
                                    LogConfig.info(TAG, "delete invalid cache file: " + cache.getAbsolutePath());
                                }
                                String newCacheFile = HashUtil.hash(key, "");
                                String cachePath = engine.core.getResourceName().getExternalCacheDir()
                                        + File.separator + "ttsCache" + File.separator + newCacheFile;
                                engine.setSavePath(cachePath);
                                engine.lrcCache.put(key, cachePath);
                                engine.params.setText(words);
                                if (engine.synthesizer != null) {
                                    engine.synthesizer.start(engine.params);
                                    engine.playingFromCache = false;
                                }
                            }
                        }
                    }
                }
                LogConfig.warn(TAG, "mCurrentInUseCache : " + engine.playingFromCache + "   " + error.getError());
            } else {
                if (engine.listener != null) {
                    engine.listener.onError(engine.utteranceId, error);
                }
            }

        }

        @Override
        public final void onPrepared() {
            // onPrepared and onReady both report as onReady.
            if (engine.listener != null) {
                engine.listener.onReady(engine.utteranceId);
            }
        }

        @Override
        public final void onReady() {
            if (engine.listener != null) {
                engine.listener.onReady(engine.utteranceId);
            }
        }
    }
}
