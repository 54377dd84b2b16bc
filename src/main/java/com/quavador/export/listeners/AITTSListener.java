package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks of the text-to-speech engines; utteranceId is the id given to speak().
 */
public interface AITTSListener {
    /**
     * 引擎初始化完成时的回调通知，0为成功
     */
    void onInit(int status);

    /**
     * Unlike onProgress, which carries no id, these callbacks name the utterance they belong to by
     * its utteranceId.
     */
    void onError(String utteranceId, AIError error);

    /**
     * 开始播放
     */
    void onReady(String utteranceId);

    /**
     * 播放完成
     */
    void onCompletion(String utteranceId);

    /**
     * @param currentTime          已播放的毫秒数
     * @param totalTime            已合成的毫秒数
     * @param isRefTextTTSFinished 文本是否已全部合成
     */
    void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished);
}
