/*
 * Configures a native text-to-speech request whose core name chooses between a Chinese and an
 * English model. The setters only store values in fields. getParams copies speech rate, reference
 * text, both margins, realBack and volume into the inherited params object before delegating, so
 * values set afterwards reach the request only on the next getParams call.
 */
package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.core.CommonParams;

import org.json.JSONObject;

public final class LocalTtsParams extends CommonParams {
    /**
     * Has no default, so it stays null until setRefText is called.
     */
    private String refText;
    private int rightMargin = 20;
    private int leftMargin = 20;
    private int realBack = 0;//默认0
    private int speechVolume = 100;
    private float speechRate = 1.0f;

    /**
     * 设置合成语速，默认1
     *
     * @param speechRate
     */
    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    /**
     * 设置realBack参数，默认0
     */
    public void setRealBack(int realBack) {
        this.realBack = realBack;
    }

    /**
     * 设置合成音量，默认100
     */
    public void setSpeechVolume(int speechVolume) {
        this.speechVolume = speechVolume;
    }

    /**
     * 设置合成左边界回退，默认20
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * The core name starts as the Chinese model; selectVoice can switch it later.
     */
    public LocalTtsParams() {
        setCoreProvideType("native");
        setCoreName("cn.sent.syn");
        speechRate = 1.0f;
        setName("LocalTTSParams");
    }

    @Override
    public JSONObject getParams() {
       // Each call rewrites the same keys, so calling it again after a setter replaces the earlier
       // values.
       JsonUtils.putSafely(params,"speechRate",speechRate);
         JsonUtils.putSafely(params,"refText",refText);
         JsonUtils.putSafely(params,"leftMargin",leftMargin);
         JsonUtils.putSafely(params,"rightMargin",rightMargin);
         JsonUtils.putSafely(params,"realBack",realBack);
         JsonUtils.putSafely(params,"speechVolume",speechVolume);
        return super.getParams();
    }


    /**
     * 设置合成右边界回退，默认20
     */
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * 获取参考文本
     **/
    @Override
    public String getRefText() {
        return refText;
    }

    /**
     * 选择中英合成模型 0-cn.sent.syn  1-en.syn
     */
    public void selectVoice(int voice) {
        // Matches AIConstant.CN_TTS (0) and EN_TTS (1); any other number also selects the Chinese
        // model, e.g. 5 gives "cn.sent.syn".
        switch (voice) {
            case 0:
                setCoreName("cn.sent.syn");
                break;
            case 1:
                setCoreName("en.syn");
                break;
            default:
                setCoreName("cn.sent.syn");
                break;
        }
    }

    /**
     * 设置参考文本
     */
    @Override
    public void setRefText(String refText) {
            this.refText = refText;
    }

    @Override
    public String getAudioFormat(){
        return "wav";
    }

    /**
     * @return realBack为0时返回true
     */
    @Override
    public boolean isRealBackDisabled() {
       return realBack == 0;
    }

    /**
     * 获取合成语速
     */
    public float getSpeechRate() {
        return speechRate;
    }

    /**
     * 获取合成右边界回退
     */
    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * 获取合成左边界回退
     */
    public int getLeftMargin() {
        return leftMargin;
    }

}
