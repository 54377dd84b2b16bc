package com.quavador.vad;

/**
 * VAD模块消息回调接口
 */
public interface VadListener {
    /**
     * VAD检测到语音开始
     */
    void onVadStart2();

    /**
     * VAD检测到语音结束
     */
    void onVadEnd();

    /**
     * 音量值改变
     *
     * @param rmsdb 音量值
     */
    void onVolume(float rmsdb);
}
