package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechRequestParams;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * Native DNN wakeup ("cn.dnn"), with networking off and no record timeout so listening continues
 * until stopped. The wake words go in the request as "words" (array) and the threshold as
 * "threshold" (number).
 */
public final class DnnWakeupParams extends SpeechRequestParams {
    public DnnWakeupParams() {
        setCoreProvideType("native");
        setCoreName("cn.dnn");
        setNetworkEnabled(false);
        //关闭录音超时终止功能
        setMaxSpeechTimeS(0);
        setName("LocalWakeupDnnParams");
    }

    /**
     * 设置唤醒词
     */
    public final void setWords(String[] words) {
        // The array goes straight to Arrays.asList, so a null array throws; an empty one gives an
        // empty "words" list.
        JsonUtils.putSafely(params, "words", new JSONArray(Arrays.asList(words)));
    }

    /**
     * 设置唤醒阈值
     */
    public final void setThreshold(float threshold) {
        JsonUtils.putSafely(params, "threshold", threshold);
    }
}
