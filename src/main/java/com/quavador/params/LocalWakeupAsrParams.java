/*
 * Configures a native wakeup-plus-recognition request with the network disabled. Setters store
 * tuning options in fields. getParams assembles them into the inherited params object: the pause
 * interval, a "cn.asr.rec" object holding one semicolon-separated "env" string, and a "cloud"
 * object with coreType and res. Options outside their valid range are left out of the env string
 * rather than rejected.
 */
package com.quavador.params;

import com.quavador.AISampleRate;
import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;
import com.quavador.speech.SpeechRequestParams;

import org.json.JSONObject;

public final class LocalWakeupAsrParams extends SpeechRequestParams {
    /**
     * pause_interval参数，默认0
     */
    private int pauseInterval;
    /**
     * vad模式：
     * 0：不追加额外参数
     * 1：use_frame_split=1，use_vad_restart=0
     * 2：use_frame_split=1，use_vad_restart=1
     */
    private int vadMode;

    /**
     * 最大返回的n-best个数，取值(0,10]时生效，默认0
     */
    private int nbest;

    /**
     * use_xbnf_rec参数，默认false
     */
    private boolean useXbnfRec;
    /**
     * 开关nn打分。默认：true
     */
    private boolean useConfDnn;


    /**
     * 开关forceout功能，默认：true
     */
    private boolean useForceout;

    /**
     * 识别结果使用拼音模式，默认false
     */
    private boolean usePinyin;

    /**
     * 唤醒确认阈值，小于0时不生效，默认-1
     */
    private float confirmScore;

    /**
     * 唤醒取消阈值，小于0时不生效，默认-1
     */
    private float cancelScore;

    /**
     * cloud中的res参数，默认comm
     */
    private String resName;
    /**
     * cloud中的coreType参数，默认cn.dlg.ita
     */
    private String coreType;

    /**
     * 更改音频采样率
     */
    @Override
    public void setSampleRate(AISampleRate sampleRate) {
        // Only delegates to the parent; the recognition options here do not depend on the rate.
        super.setSampleRate(sampleRate);
    }

    /**
     * 设置pause_interval参数，默认0
     *
     * @param pauseInterval
     */
    public void setPauseInterval(int pauseInterval) {
        this.pauseInterval = pauseInterval;
    }

    /**
     * vadMode=0 不追加额外参数
     * vadMode=1 追加use_frame_split=1、use_vad_restart=0
     * vadMode=2 追加use_frame_split=1、use_vad_restart=1
     *
     * @param mode
     */
    public void setVadMode(int mode) {
        this.vadMode = mode;
    }

    /**
     * 设置最大返回的n-best个数，取值(0,10]时生效
     *
     * @param nbest
     */
    public void setNbest(int nbest) {
        this.nbest = nbest;
    }

    /**
     * 开关nn打分。
     *
     * <p>默认：true</p>
     *
     * @param useConfDnn
     */
    public void setUseConfDnn(boolean useConfDnn) {
        this.useConfDnn = useConfDnn;
    }

    /**
     * 设置use_xbnf_rec参数，默认false
     *
     * @param useXbnfRec
     */
    public void setUseXbnfRec(boolean useXbnfRec) {
        this.useXbnfRec = useXbnfRec;
    }

    /**
     * 开关forceout功能。
     *
     * @param useForceout 默认：true
     */
    public void setUseForceout(boolean useForceout) {
        this.useForceout = useForceout;
    }

    /**
     * 识别结果使用拼音模式
     *
     * @param usePinyin 默认：false
     */
    public void setUsePinyin(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    /**
     * 唤醒确认阈值。小于0时不生效，默认值-1。
     *
     * @param confirmScore
     */
    public void setConfirmScore(float confirmScore) {
        this.confirmScore = confirmScore;
    }

    /**
     * 唤醒取消阈值。小于0时不生效，默认值-1。
     *
     * @param cancelScore
     */
    public void setCancelScore(float cancelScore) {
        this.cancelScore = cancelScore;
    }

    /**
     * 设置cloud中的res参数
     *
     * @param resName
     */
    public void setResName(String resName) {
        this.resName = resName;
    }

    /**
     * 设置cloud中的coreType参数
     *
     * @param coreType
     */
    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }


    /**
     * Builds the env string in a fixed order. With the defaults it is
     * "use_xbnf_rec=0;use_conf_dnn=1;use_pinyin=0;use_forceout=1;". With nbest 3, vadMode 2 and
     * confirmScore 0.5 it becomes "nbest=3;use_xbnf_rec=0;use_conf_dnn=1;use_frame_split=
     * 1;use_vad_restart= 1;confirm_score=0.5;use_pinyin=0;use_forceout=1;".
     */
    private JSONObject buildEnvJson() {
        JSONObject env = new JSONObject();
        StringBuilder envs = new StringBuilder();
        // nbest is written only for 1 to 10 (MAX_NBEST_VALUE); 0, negatives and values like 11 are
        // silently dropped.
        if (nbest > 0 && nbest <= AIConstant.MAX_NBEST_VALUE)
            envs.append("nbest=" + nbest + ";");
        envs.append("use_xbnf_rec=" + (useXbnfRec ? 1 : 0) + ";");
        envs.append("use_conf_dnn=" + (useConfDnn ? 1 : 0) + ";");

        // Any vadMode other than 1 or 2 adds no VAD keys, the same as 0.
        if (vadMode != 0) {
            if (vadMode == 1) {
                envs.append("use_frame_split= 1;");
                envs.append("use_vad_restart= 0;");
            } else if (vadMode == 2) {
                envs.append("use_frame_split= 1;");
                envs.append("use_vad_restart= 1;");
            }
        }
        // The scores are skipped only when negative, so a score of exactly 0 is still written.
        if (confirmScore >= 0)
            envs.append("confirm_score=" + confirmScore + ";");
        if (cancelScore >= 0)
            envs.append("cancel_score=" + cancelScore + ";");
        envs.append("use_pinyin=" + (usePinyin ? 1 : 0) + ";");
        envs.append("use_forceout=" + (useForceout ? 1 : 0) + ";");
        JsonUtils.putSafely(env, "env", envs.toString());
        return env;
    }

    /**
     * Carries coreType and res, which default to "cn.dlg.ita" and "comm" from the constructor.
     */
    private JSONObject buildCloudJson() {
        JSONObject cloud = new JSONObject();
        JsonUtils.putSafely(cloud, "coreType", coreType);
        JsonUtils.putSafely(cloud, "res", resName);
        return cloud;
    }

    @Override
    public JSONObject getParams() {
        // The env and cloud objects are rebuilt on every call, so the latest setter values are
        // always used.
        JsonUtils.putSafely(params, "pause_interval", pauseInterval);
        JsonUtils.putSafely(params, "cn.asr.rec", buildEnvJson());
        JsonUtils.putSafely(params, "cloud", buildCloudJson());
        return super.getParams();
    }

    /**
     * pauseInterval is not set here and keeps the int default 0; every other option gets its
     * documented default.
     */
    public LocalWakeupAsrParams() {
        setCoreProvideType("native");
        setCoreName("cn.wakeuprec");
        setNetworkEnabled(false);
        //关闭超时终止功能。
        setMaxSpeechTimeS(0);
        vadMode = 0;
        nbest = 0;
        useXbnfRec = false;
        useConfDnn = true;
        useForceout = true;
        usePinyin = false;
        confirmScore = -1;
        cancelScore = -1;
        resName = "comm";
        coreType = "cn.dlg.ita";
        setName("LocalWakeupLocalASRParams");
    }

}
