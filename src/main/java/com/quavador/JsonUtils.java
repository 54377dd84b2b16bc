/*
 * Wraps JSONObject edits so that exceptions are printed instead of thrown. It also tests whether a
 * response string reports an error by looking for error keys at the top level or inside its result
 * object.
 */
package com.quavador;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static void removeKey(JSONObject jsonObject, String key) {
        try {
            jsonObject.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putSafely(JSONObject jsonObject, String key,
            Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null map adds nothing. Each entry goes through putSafely, so one failing put does not stop
     * the rest.
     */
    public static void putAll(JSONObject jsonObject, Map<String, Object> map) {
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                putSafely(jsonObject, entry.getKey(), entry.getValue());
            }
        }
    }
    public static boolean isErrorResponse(String result) {
		boolean isErrorResult = false;
		if (!TextUtils.isEmpty(result)) {
			// Lowercasing the whole text first makes the key checks case-insensitive, so "ErrId"
			// matches "errid"; only keys are tested, so lowercased values do not matter.
			result = result.toLowerCase(Locale.ENGLISH);
			try {
				if(!TextUtils.isEmpty(result)){
					JSONObject json = new JSONObject(result);
					// The top level accepts errid or error, while the nested result object accepts
					// errid or errorid. Text that is not valid JSON is printed and yields false.
					if (json.has("errid") || json.has("error")) {
						isErrorResult = true;
					} else {
						JSONObject rspObject = json.optJSONObject("result");
						if(rspObject!=null){
							if(rspObject.has("errid") || rspObject.has("errorid")){
								isErrorResult = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isErrorResult;
	}
}
