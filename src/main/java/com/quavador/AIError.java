package com.quavador;

import com.quavador.common.LogConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error from the SDK or from the engine. toString() is JSON text with the keys "errId",
 * "error" and, when known, "recordId".
 */
public class AIError {
    /**
     * Ids the engine gives failures of the network or the cloud server (connect, send, receive,
     * time out). A mixed session then drops only its cloud side.
     */
    private static final int NETWORK_ERROR_FIRST = 70600;
    private static final int NETWORK_ERROR_LAST = 70699;

    /**
     * Ids in 70600..70699 mark network failures, both ends included.
     */
    private int errId;
    private String error;
    private String recordId;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    /**
     * Builds the error from an engine error message such as
     * {"errId":70610,"error":"network error","recordId":"..."}. Keys are matched without regard to
     * case, at the top level or inside "result" (errId, errorId).
     */
    public AIError(String json, String recordId) {
        // These defaults remain when the text is not JSON or has no such keys: errId -1, and the
        // raw text as error.
        this.errId = -1;
        this.error = json;
        this.recordId = recordId;
        try {
            JSONObject message = new JSONObject(json);
            // Top level first, then "result", so fields inside "result" override the same fields
            // at the top level.
            readFields(message);
            JSONObject result = optObjectIgnoreCase(message, "result");
            if (result != null) {
                readFields(result);
            }
        } catch (JSONException e) {
            LogConfig.warn("AIError", "error message is not JSON: " + json);
        }
    }

    private void readFields(JSONObject message) {
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Either spelling sets errId, and a later key overrides an earlier one. A value that
            // is not a number keeps the current errId, and an "error" that holds an object is
            // skipped so error stays text.
            if (key.equalsIgnoreCase("errId") || key.equalsIgnoreCase("errorId")) {
                errId = message.optInt(key, errId);
            } else if (key.equalsIgnoreCase("error") && !(message.opt(key) instanceof JSONObject)) {
                error = message.optString(key);
            }
        }
    }

    private static JSONObject optObjectIgnoreCase(JSONObject message, String name) {
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) {
                // The first key matching in any case decides. It gives null when its value is not
                // an object, even if another spelling holds one.
                return message.optJSONObject(key);
            }
        }
        return null;
    }

    public final int getErrId() {
        return errId;
    }

    public final String getError() {
        return error;
    }

    public final boolean isNetWorkError() {
        return errId >= NETWORK_ERROR_FIRST && errId <= NETWORK_ERROR_LAST;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "errId", errId);
        JsonUtils.putSafely(json, "error", error);
        JsonUtils.putSafely(json, "recordId", recordId);
        return json.toString();
    }
}
