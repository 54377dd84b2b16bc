package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * Callbacks for a local engine that does both wakeup and recognition; onWakeup reports confidence
 * as an int and whether the wake audio came from multichannel input.
 */
public interface AILocalWakeupASRListener {
    /**
     * 引擎初始化完成时的回调通知
     */
    void onInit(int status);

    /**
     * 检测到wakeup结果相关的回调
     *
     * @param result     识别结果
     * @param conf  唤醒的wakeup置信度
     * @param sst   单纯回调wakeup字段
     * @param multichannel 唤醒音频所在的通道
     */
    void onWakeup(String result, int conf, String sst,boolean multichannel);

    /**
     * engine向上吐出录音机录制的音频以供上层应用做后续处理。
     *
     * @param buffer 采样点序列
     */
    void onBufferReceived(byte[] buffer);

    /**
     * 识别引擎处理完成返回的识别结果
     *
     * @param results 识别结果
     */
    void onAsrResult(AIResult results);

    /**
     * Called when an error occurs.
     *
     * @param error 错误信息
     */
    void onError(AIError error);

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
