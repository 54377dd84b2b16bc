/*
 * Local dialog message request typed cn.sds with provider native. Message id, data and the reset
 * flag are stored in fields and written into params by getParams; clone returns the copy made by
 * super.clone, or null if that throws.
 */
package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechRequestParams;

import org.json.JSONObject;

/**
 * 本地语义参数
 *
 */

public final class LocalDialogParams extends SpeechRequestParams implements Cloneable {

    private int msgId;
    private boolean reset;
    private JSONObject data;

    public LocalDialogParams(){
        reset = false;
        setCoreType("cn.sds");
        setCoreProvideType("native");
        setName("LocalDialogParams");
        setRecording(false);
    }

    /**
     * 设置消息id。
     *
     * @param msgId 消息id
     */
    public final void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * 设置消息的正文。
     *
     * @param data 消息正文
     */
    public final void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * 设置是否重置。
     *
     * @param reset 是否重置
     */
    public final void setReset(boolean reset) {
        this.reset = reset;
    }

    @Override
    public final Object clone() {
        LocalDialogParams localDialogParams = null;
        try {
            localDialogParams = (LocalDialogParams) super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return localDialogParams;
    }

    @Override
    public final JSONObject getParams() {
        // When reset is false the key is removed, so a reset sent once does not stick to later
        // messages built from the same object.
        if (reset) {
            JsonUtils.putSafely(this.params, "reset", 1);
        } else {
            JsonUtils.removeKey(this.params, "reset");
        }
        // Key spelled msgID; msgId is 0 when never set.
        JsonUtils.putSafely(this.params, "msgID", msgId);
        JsonUtils.putSafely(this.params, "data", data);
        return super.getParams();
    }

}
