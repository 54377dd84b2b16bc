/*
 * On-device recognition request settings typed cn.asr.rec with provider native. Two kinds of
 * setter exist: slot names and contents, hyps, beam, grammar record, context, VAD timeout and
 * resource name go into params at once, while the rest are held in fields and packed into the
 * semicolon-separated env string each time getParams runs.
 */
package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;
import com.quavador.speech.SpeechRequestParams;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地识别参数
 *
 */

public final class LocalAsrParams extends SpeechRequestParams {

    private int vadRestartMode;
    private int nbest;
    private boolean useXbnfRec;
    private boolean useConfDnn;
    private boolean usePinyin;
    private boolean useForceOut;
    private float confirmScore;
    private float cancelScore;
    private boolean disableComm;

    public LocalAsrParams () {
        vadRestartMode = 0 ; // 0 is off, 1 just split utter, 2 split and restart.
        nbest = 0 ;
        useXbnfRec = false ;
        useConfDnn = true ; // default open
        usePinyin = false ;
        useForceOut = true ;
        // Negative scores mean unset; getParams sends a score only when it is zero or more.
        confirmScore = -1 ;
        cancelScore = -1 ;
        disableComm = false ;
        setCoreProvideType("native");
        setCoreType("cn.asr.rec");
        setName("LocalASRParams");
    }

    public final void setCancelScore(float cancelScore) {
        this.cancelScore = cancelScore;
    }

    public final void setNbest(int nbest) {
        this.nbest = nbest;
    }

    public final void setSlotName(String[] slot) {
        // slot must be non-null, since Arrays.asList rejects a null array; element order is kept
        // in the JSON array.
        JsonUtils.putSafely(params, "slotName", new JSONArray(Arrays.asList(slot)));
    }

    public final void setConfirmScore(float confirmScore) {
        this.confirmScore = confirmScore;
    }

    public final void setHyps(int hyps) {
        JsonUtils.putSafely(params, "hyps", hyps);
    }

    public final void setSlotContent(String[] slot) {
        JsonUtils.putSafely(params, "slotContent", new JSONArray(Arrays.asList(slot)));
    }

    public final void setBeam(int beam) {
        JsonUtils.putSafely(params, "beam", beam);
    }

    public final void setUseConfDnn(boolean useConfDnn) {
        this.useConfDnn = useConfDnn;
    }

    public final void setUseXbnfRec(boolean useXbnfRec) {
        this.useXbnfRec = useXbnfRec;
    }

    @Override
    public final JSONObject getParams() {
        StringBuilder envBuilder = new StringBuilder();
        // Unlike the cloud params, 1 is sent here; the default 0 and values above
        // AIConstant.MAX_NBEST_VALUE add nothing.
        if (nbest > 0 && nbest <= AIConstant.MAX_NBEST_VALUE) {
            envBuilder.append("nbest=" + nbest+";");
        }
        envBuilder.append("use_xbnf_rec=" + (useXbnfRec?1:0)+";");
        envBuilder.append("use_conf_dnn=" + (useConfDnn?1:0)+";");

        // Mode 1 adds frame split only, 2 adds frame split and VAD restart, other non-zero values
        // add nothing.
        if (vadRestartMode != 0) {
            if (vadRestartMode == 1) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 0;");
            } else if (vadRestartMode == 2) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 1;");
            }
        }

        // Floats print in Java form, so 0.5 gives confirm_score=0.5;.
        if (confirmScore >= 0) {
            envBuilder.append("confirm_score="+confirmScore+";");
        }
        if (cancelScore >= 0){
            envBuilder.append("cancel_score="+cancelScore+";");
        }
        // These three flags are always sent as 0 or 1; with all defaults env is
        // use_xbnf_rec=0;use_conf_dnn=1;use_forceout=1;use_pinyin=0;disable_comm=0;.
        envBuilder.append("use_forceout=" + (useForceOut?1:0)+";");
        envBuilder.append("use_pinyin=" + (usePinyin?1:0)+";");
        envBuilder.append("disable_comm=" + (disableComm?1:0)+";");
        // Overwrites the env from any earlier call, so the string reflects the current fields.
        JsonUtils.putSafely(this.params, "env", envBuilder.toString());
        return super.getParams();
    }

    public final void setVadRestartMode(int vadRestartMode) {
        this.vadRestartMode = vadRestartMode;
    }

    public final int getVadRestartMode() {
        return vadRestartMode;
    }

    /**
     * Written straight into params, unlike the env-backed flags; getParams does not touch this
     * key.
     */
    public final void setGrammarRecordId(String grammarRecordId) {
        JsonUtils.putSafely(params, "grammarRecordId", grammarRecordId);
    }

    public final void setUsePinyin(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    public final void setContextId(String contextId) {
        JsonUtils.putSafely(params, "contextId", contextId);
    }

    public final void setUseForceOut(boolean useForceOut) {
        this.useForceOut = useForceOut;
    }

    /**
     * VAD timeout of the recognizer, sent as request key "vadTimeout".
     */
    public final void setVadTimeout(int vadTimeout) {
        JsonUtils.putSafely(params, "vadTimeout", vadTimeout);
    }

    public final void setResName(String resName) {
        JsonUtils.putSafely(params, "resName", resName);
    }

    public final void setDisableComm(boolean disableComm) {
        this.disableComm = disableComm;
    }
}
