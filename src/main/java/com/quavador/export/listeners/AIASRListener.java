package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * ASR任务的监听接口。
 * 提供语音识别的各类回调接口，程序异常、识别结果返回、音量变化等
 *
 */
public interface AIASRListener {
	/**
	 * 引擎初始化完成时的回调通知
	 */
	void onInit(int status);
	

    /**
     * 报告录音状态，通知用户当前说话的音量大小。
     * 
     * @param rmsdB
     *            当前的音量大小
     *            
     */
    void onRmsChanged(float rmsdB);

    /**
     * 识别引擎处理完成返回识别结果。
     * 
     * @param result
     *            最终识别结果
     *            
     */
    void onResults(AIResult result);

    /**
     * 异常处理
     * 
     * @param error
     *            异常对象
     *            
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
     * 引擎录音准备完成，有录音数据可读之后的通知
     */
    void onReadyForSpeech();   

    /**
     * 录音完全释放后的通知
     */
    void onRecorderReleased(); 

}
