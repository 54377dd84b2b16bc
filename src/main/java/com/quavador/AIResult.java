package com.quavador;

import com.quavador.common.AIConstant;
import com.quavador.common.Util;

/**
 * One message from an engine: JSON text (type AIConstant.AIENGINE_MESSAGE_TYPE_JSON) or a byte
 * array (type AIConstant.AIENGINE_MESSAGE_TYPE_BIN).
 */
public class AIResult {
    /**
     * True for the final message of a session. Read directly by some engines; setLast keeps it and
     * isLast() the same.
     */
    public boolean last;
    /**
     * Either AIConstant.AIENGINE_MESSAGE_TYPE_JSON or AIConstant.AIENGINE_MESSAGE_TYPE_BIN.
     */
    private int resultType;
    private Object resultObject;
    private String recordId;
    private long timestamp;

    /**
     * JSON data becomes its UTF-8 text, binary data stays the byte array.
     */
    public static AIResult bundleResults(int type, String recordId, byte[] data) {
        // last stays false here; the engine marks the final message with setLast.
        AIResult result = new AIResult();
        result.setResultType(type);
        result.setRecordId(recordId);
        // This is the wall-clock time of bundling in milliseconds, not the time the engine
        // produced the data.
        result.setTimestamp(System.currentTimeMillis());
        // Only the JSON type is decoded. Every other type, not just BIN, keeps the raw bytes.
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            result.setResultObject(Util.newUTF8String(data));
        } else {
            result.setResultObject(data);
        }
        return result;
    }

    public final Object getResultObject() {
        return resultObject;
    }

    public final void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public final int getResultType() {
        return resultType;
    }

    public final void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public final boolean isLast() {
        return last;
    }

    public final void setLast(boolean last) {
        this.last = last;
    }

    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
