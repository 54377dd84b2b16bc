package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * Callbacks for a dialog session: init status, volume, recording boundaries, final results, errors
 * and recorder release.
 */
public interface AIDialogListener {
	/**
	 * 引擎初始化完成时的回调通知
	 */
	void onInit(int status);

    /**
     * 报告录音状态，通知用户当前说话的音量大小。
     * 
     * @param rmsdB
     *            当前的音量大小
     */
    void onRmsChanged(float rmsdB);

    /**
     * 识别引擎处理完成返回识别结果。
     * 
     * @param results
     *            识别结果
     */
    void onResults(AIResult results);

    /**
     * Called when an error occurs.
     * 
     * @param error
     *            error message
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
}
