/*
 * Cloud recognition request settings. Most options live in fields and reach the request only when
 * getParams runs: the three attach flags become 1 or 0 keys, and the rest are packed into one
 * semicolon-separated env string that replaces any earlier one. The constructor marks the request
 * as cloud cn.asr.rec on res comm with network enabled.
 */
package com.quavador.params;

import android.text.TextUtils;

import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;
import com.quavador.speech.SpeechRequestParams;

import org.json.JSONObject;

/**
 * 云端识别参数
 *
 */
public final class CloudAsrParams extends SpeechRequestParams {

    private int vadRestartMode;
    private int nbest;
    private boolean attachRecordId;
    private boolean attachApplicationId;
    private boolean attachAudioUrl;
    private boolean useTxtPost;
    private boolean useEmotion;
    private boolean useSex;
    private boolean useCnConf;
    /**
     * Stored already quoted; the default is a pair of double quotes.
     */
    private String wordSeparator;
    private String userKey;
    private String custom;

    public CloudAsrParams() {
        nbest = 1;
        vadRestartMode = 0; // 0 is off, 1 just split utter, 2 split and restart.
        attachRecordId = true ;
        attachApplicationId = true ;
        attachAudioUrl = false ;
        useTxtPost = false ;
        useEmotion = false ;
        useSex = false ;
        useCnConf = false ;
        wordSeparator = "\"\"";
        userKey = "";
        custom = "";
        setNetworkEnabled(true);
        setCoreType("cn.asr.rec");
        setCoreProvideType("cloud");
        attachAudioUrl = false;
        vadRestartMode = 0;
        setRes("comm");
        setName("CloudASRParams");
    }

    public final void setNbest(int nbest) {
        this.nbest = nbest;
    }

    @Override
    public final void setCoreName(String mCoreName) {
        super.setCoreName(mCoreName);
    }
    public final void setVadRestartMode(int vadRestartMode) {
        this.vadRestartMode = vadRestartMode;
    }

    public final void setAttachAudioUrl(boolean attachAudioUrl) {
        this.attachAudioUrl = attachAudioUrl;
    }

    public final void setUseTxtPost(boolean useTxtPost) {
        this.useTxtPost = useTxtPost;
    }

    public final void setWordSeparator(String wordSeparator) {
        // Only the exact string divied by space changes the separator, to a quoted single space;
        // any other input, null included, leaves the current value as it is.
        if (TextUtils.equals(wordSeparator,"divied by space")) {
            this.wordSeparator = "\" \"";
        }
    }

    public final void setUseEmotion(boolean useEmotion) {
        this.useEmotion = useEmotion;
    }

    public final void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public final void setUseSex(boolean useSex) {
        this.useSex = useSex;
    }

    public final void setCustom(String custom) {
        this.custom = custom;
    }

    public final void setUseCnConf(boolean useCnConf) {
        this.useCnConf = useCnConf;
    }

    @Override
    public final JSONObject getParams() {
        // attachRecordId and attachApplicationId are set true in the constructor and nowhere else
        // here, so they are always written as 1.
        JsonUtils.putSafely(this.params, "attachAudioUrl", attachAudioUrl ? 1 : 0);
        JsonUtils.putSafely(this.params, "attachApplicationId", attachApplicationId ? 1 : 0);
        JsonUtils.putSafely(this.params, "attachRecordId", attachRecordId ? 1: 0);
        StringBuilder envBuilder = new StringBuilder();
        // Only values from 2 up to AIConstant.MAX_NBEST_VALUE are sent; the default 1 adds
        // nothing.
        if (1 < nbest && nbest <= AIConstant.MAX_NBEST_VALUE) {
            envBuilder.append("nbest=" + nbest+";");
        }
        envBuilder.append("use_txtpost=" + (useTxtPost?1:0)+";");
        envBuilder.append("use_emotion=" + (useEmotion?1:0)+";");
        envBuilder.append("use_sex=" + (useSex?1:0)+";");
        envBuilder.append("rec_wrd_sep=" + wordSeparator+";");
        envBuilder.append("use_cn_conf=" + (useCnConf?1 : 0)+";");
        // User id, key and custom text are each wrapped in double quotes and skipped when null or
        // empty.
        if (!TextUtils.isEmpty(getUserId())) {
            envBuilder.append("userid=\"" + getUserId() + "\";");
        }
        if (!TextUtils.isEmpty(userKey)) {
            envBuilder.append("userkey=\"" + userKey + "\";");
        }
        if (!TextUtils.isEmpty(custom)) {
            envBuilder.append("custom=\"" + custom + "\";");
        }
        // Mode 1 turns on frame split only, mode 2 adds VAD restart, and any other non-zero value
        // adds nothing; with all defaults env is
        // use_txtpost=0;use_emotion=0;use_sex=0;rec_wrd_sep="";use_cn_conf=0; plus userid when one
        // is set.
        if (vadRestartMode != 0) {
            if (vadRestartMode == 1) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 0;");
            } else if (vadRestartMode == 2) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 1;");
            }
        }
        JsonUtils.putSafely(this.params, "env", envBuilder.toString());

        return super.getParams();
    }

}
