/*
 * Configures a native wakeup request on core "cn.wakeup", with the network disabled and the max
 * speech time set to 0.
 */
package com.quavador.params;

import com.quavador.speech.SpeechRequestParams;

public final class LocalWakeupParams extends SpeechRequestParams {
    public LocalWakeupParams() {
        setCoreProvideType("native");
        setCoreName("cn.wakeup");
        setNetworkEnabled(false);
        //关闭录音超时终止功能
        super.setMaxSpeechTimeS(0);
        setName("LocalWakeupParams");
    }
}
