package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks for a DNN wakeup engine; unlike the wakeup-ASR listener it reports confidence as a
 * double and has no recognition result or speech-boundary callbacks.
 */
public interface AILocalWakeupDnnListener {
	
	/**
	 * 引擎初始化完成时的回调通知
	 * 
	 */
	void onInit(int status);
	
	/**
	 * 检测到wakeup结果相关的回调
	 * 
	 * @param result 识别结果
	 * @param conf 唤醒的wakeup置信度
	 * @param sst 单纯回调wakeup字段
	 */
	void onWakeup(String result, double conf, String sst);
    
    /** 
     * engine向上吐出录音机录制的音频以供上层应用做后续处理。
     * 
     * @param buffer  采样点序列
     * 
     */
    void onBufferReceived(byte[] buffer);

    /**
     * 异常处理
     * 
     * @param error
     *            异常对象
     */
    void onError(AIError error);

    /**
     * 标注录音开始。
     */
    void onReadyForSpeech();

    /**
     * 标注录音结束。
     */
    void onRecorderReleased();    
    
    /**
     * 报告录音状态，通知用户当前说话的音量大小。(暂时通知)
     * 
     * @param rmsdB
     *            当前的音量大小
     *            
     */
    void onRmsChanged(float rmsdB);
}
