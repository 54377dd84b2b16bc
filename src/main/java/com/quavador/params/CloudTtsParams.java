/*
 * Cloud synthesis request settings built on CommonParams. Defaults are rate 1, margins 5, volume
 * 90, mp3 output with raw encoding and core type cn.sent.syn. The numeric settings and refText are
 * held in fields and written into params only when getParams runs, before the base class adds its
 * part.
 */
package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.core.CommonParams;

import org.json.JSONObject;

/**
 * 云端tts参数
 *
 */
public final class CloudTtsParams extends CommonParams {

    private int     speechVolume;
    private int     rightMargin;
    private int     leftMargin;
    private float speechRate;

    /**
     * Held here rather than in the base class, since getRefText and setRefText are overridden to
     * use this field.
     */
    private String refText;

    public CloudTtsParams() {
        speechRate = 1;
        rightMargin = 5;
        leftMargin = 5;
        speechVolume = 90;
        setAudioFormat("mp3");
        setCoreProvideType("cloud");
        setCoreType("cn.sent.syn");
        setAudioEncoding("raw");
        setName("CloudTTSParams");
    }

    /**
     * 设置语速
     */
    public final void setSpeechRate(float speed) {
        speechRate = speed;
    }

    /**
     * 设置左边界
     * @hide
     * @param left
     */
    public final void setLeftMargin(int left) {
        leftMargin = left;
    }

    /**
     * 设置右边界
     * @hide
     * @param right
     */
    public final void setRightMargin(int right) {
        rightMargin = right;
    }

    @Override
    public final void setCoreName(String mCoreName) {
        super.setCoreName(mCoreName);
    }

    /**
     * 设置合成出来的语音的音量
     */
    public final void setSpeechVolume(int volume) {
        speechVolume = volume;
    }

    /**
     * 设置合成语音发音人的语言 0 中文，1英文
     * @param language
     * @hide
     */
    public final void setLanguage(int language) {
        // Only 1 selects en.syn; 0 and every other value fall back to cn.sent.syn.
        switch (language) {
            case 0:
                this.setCoreType("cn.sent.syn");
                break;
            case 1:
                this.setCoreType("en.syn");
                break;
            default:
                this.setCoreType("cn.sent.syn");
                break;
        }
    }

    @Override
    public final String getRefText() {
        return refText;
    }

    @Override
    public final void setRefText(String refText) {
        this.refText = refText;
    }

    @Override
    public final String getAudioFormat() {
        return super.getAudioFormat();
    }

    @Override
    public final boolean isCacheEnabled() {
        // Always false for this class, whatever the base class would report.
        return false;
    }

    @Override
    public final JSONObject getParams() {
        // Rewritten on each call, so the latest setter values win.
        JsonUtils.putSafely(params, "speechRate", speechRate);
        JsonUtils.putSafely(params, "refText", refText);
        JsonUtils.putSafely(params, "leftMargin", leftMargin);
        JsonUtils.putSafely(params, "rightMargin", rightMargin);
        JsonUtils.putSafely(params, "speechVolume", speechVolume);
        return super.getParams();
    }


}
