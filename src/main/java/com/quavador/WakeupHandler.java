/*
 * Turns a stream of wakeup JSON messages into VAD start, VAD end and wakeup result callbacks.
 * vadState tracks whether a speech segment is open, so repeated start or end statuses fire only
 * once. wakeupTriggered lets only the first qualifying result per segment through and is cleared
 * on the next VAD start. Messages must arrive in order on one instance.
 */
package com.quavador;

import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupHandler {
	WakeupCallback callback;
	private boolean wakeupTriggered = false;
	private int vadState = 0;

	public WakeupHandler(WakeupCallback wakeupListener) {
		callback = wakeupListener;
	}

	public void handleResult(String jsonStr) {
		try {
			JSONObject rootJsonObject = new JSONObject(jsonStr);
			String recordId = rootJsonObject.optString("recordId", "");
			JSONObject resultJsonObject = rootJsonObject.getJSONObject("result");
			
			if (resultJsonObject != null) {

				int vadStatus = resultJsonObject.optInt("vad_status");
				// wakeupValue defaults to 3, just below the result threshold of 4, so a message
				// without it never produces a result. An eof of -1 marks eof as absent.
				int wakeupValue = resultJsonObject.optInt("wakeupValue",3);
				int eofResult = resultJsonObject.optInt("eof",-1);
				// OnVadStart
				if (vadStatus == 1) {
					LogConfig.debug("",
							"callback: vadstatus:" + vadStatus);
					if (vadState == 0) {
						LogConfig.debug("",
								"callback: mVadstatus" + vadState);
						vadState = 1;
						wakeupTriggered = false;
						if (callback != null) {
							LogConfig.debug("",
									"callback: onWakeupVadStart");
							callback.onVadStart();
						}
					}
				}
				// OnVadEnd
				else if (vadStatus == 2) {
					LogConfig.debug("",
							"callback: vadstatus:" + vadStatus);
					if (vadState == 1) {
						LogConfig.debug("",
								"callback: mVadstatus" + vadState);
						vadState = 0;
						if (callback != null) {
							LogConfig.debug("",
									"callback: onWakeupVadEnd");
							callback.onVadEnd(wakeupValue);
						}
					}
				}
				// On Result
				LogConfig.debug("",
						"callback:mVadStatus:" + vadState);
				LogConfig.debug("callback:",
						"callback:wakeupValue:" + wakeupValue);
				LogConfig.debug("callback:",
						"callback:vadStatus:" + vadStatus);
				LogConfig.debug("callback:",
						"callback:isWakeupRet:" + wakeupTriggered);
				LogConfig.debug("", "callback:eof:" + eofResult);

				// A result fires once wakeupValue reaches 4. It also resets vadState to 0, so a
				// later vad_status of 2 without a fresh start sends no onVadEnd. One message can
				// fire a start and then a result.
				if (wakeupValue >= 4 && !wakeupTriggered) {
					wakeupTriggered = true;
					vadState = 0;
					AIResult aiResult = new AIResult();
					boolean lastRet = false;
					// When eof is present, last means eof equals 1. Without it, last is
					// wakeupValue above 3, which is true here; for example, wakeupValue 5 with no
					// eof gives last.
					if(eofResult != -1){
						lastRet = eofResult == 1;
					}else{
						lastRet = wakeupValue > 3;
					}

					aiResult.setLast(lastRet);
					aiResult.setResultType(AIConstant.AIENGINE_MESSAGE_TYPE_JSON);
					aiResult.setResultObject(jsonStr);
					aiResult.setTimestamp(System.currentTimeMillis());
					aiResult.setRecordId(recordId);
					if (callback != null) {
						 
						callback.onResult(aiResult);
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public interface WakeupCallback {
		void onVadStart();
		void onVadEnd(int wakeupValue);
		void onResult(AIResult aiResult);
	}
}
