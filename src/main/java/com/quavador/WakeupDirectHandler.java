/*
 * A WakeupHandler that skips voice-activity tracking. Any message with a result object is
 * forwarded to the callback at once as a final JSON result carrying the raw text and the record
 * id.
 */
package com.quavador;

import com.quavador.common.AIConstant;

import org.json.JSONException;
import org.json.JSONObject;

public final class WakeupDirectHandler extends WakeupHandler {

	public WakeupDirectHandler(WakeupCallback wakeupCallback) {
		super(wakeupCallback);
	}

	@Override
	public final void handleResult(String jsonStr) {
		try {
			JSONObject rootJsonObject = new JSONObject(jsonStr);
			String recordId = rootJsonObject.optString("recordId", "");
			// getJSONObject throws when result is missing, so that message ends in the catch and
			// nothing is sent; the null check below filters nothing.
			JSONObject resultJsonObject = rootJsonObject.getJSONObject("result");

			if (resultJsonObject != null) {
				AIResult aiResult = new AIResult();
				aiResult.setLast(true);
				aiResult.setResultType(AIConstant.AIENGINE_MESSAGE_TYPE_JSON);
				aiResult.setResultObject(jsonStr);
				aiResult.setTimestamp(System.currentTimeMillis());
				aiResult.setRecordId(recordId);

				if (callback != null) {
					callback.onResult(aiResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
