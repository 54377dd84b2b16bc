package com.quavador.speech;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * 语音引擎的回调接口
 *
 */
public interface SpeechListener {
    /**
     * 初始化引擎成功或者失败后会通过此接口回调
     * @param state 初始化状态
     */
    void onInit(int state);

    /**
     * 报告录音状态，通知用户当前说话的音量大小。
     *
     * @param rmsdB 当前的音量大小
     */
    void onRmsChanged(float rmsdB);

    /**
     * engine向上吐出麦克风音频数据。
     *
     * @param buffer 音频采样点
     */
    void onBufferReceived(byte[] buffer);

    /**
     * 识别引擎处理完成返回识别结果。
     *
     * @param result 识别结果
     */
    void onResults(AIResult result);

    /**
     * Called when an error occurs.
     *
     * @param error 错误信息
     */
    void onError(AIError error);

    /**
     * 标注录音开始。
     */
    void onBeginningOfSpeech();

    /**
     * 标注录音结束。
     */
    void onEndOfSpeech();

    /**
     * engine录音环境准备完成时回调此接口
     */
    void onReadyForSpeech();

    /**
     * It's called when audio recording in engine is released.
     * 录音完全释放后的通知
     */
    void onRecorderReleased();
}
