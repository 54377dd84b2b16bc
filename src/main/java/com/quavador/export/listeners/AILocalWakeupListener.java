package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks of the local wakeup engine.
 */
public interface AILocalWakeupListener {
    /**
     * 引擎初始化完成时的回调通知
     */
    void onInit(int status);

    /**
     * Called when an error occurs.
     *
     * @param error 错误信息
     */
    void onError(AIError error);

    /**
     * 检测到唤醒词
     *
     * @param recordId    本次会话的recordId
     * @param wakeupValue 唤醒值
     * @param wakeupWord  唤醒词
     * @param isLast      是否为最后的结果
     */
    void onWakeup(String recordId, int wakeupValue, String wakeupWord, boolean isLast);

    /**
     * engine向上吐出录音机录制的音频以供上层应用做后续处理。
     *
     * @param buffer 采样点序列
     */
    void onBufferReceived(byte[] buffer);

    /**
     * The user has started to speak.
     */
    void onBeginningOfSpeech();

    /**
     * The user has finished to speak.
     */
    void onEndOfSpeech();

    /**
     * the engine is ready to receive sound.
     */
    void onReadyForSpeech();

    /**
     * It's called when audio recording in engine is released.
     */
    void onRecorderReleased();

    /**
     * 报告录音状态，通知用户当前说话的音量大小。
     *
     * @param rmsdB 当前的音量大小
     */
    void onRmsChanged(float rmsdB);
}
