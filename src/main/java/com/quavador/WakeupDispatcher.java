/*
 * Routes raw wakeup engine messages to a WakeupListener. Messages whose result has both vad_status
 * and wakeupValue go through an internal WakeupHandler, and its callbacks are relayed as wakeup
 * start, end and result. Messages whose result has rec or input are passed on through
 * onWakeupResult. Other messages are dropped, and malformed JSON is only printed.
 */
package com.quavador;

import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class WakeupDispatcher {
	private WakeupHandler wakeupHandler;
	WakeupListener mWakeuplistener;

	public interface WakeupListener {
		/**
		 * 唤醒识别起始点回调接口
		 */
        void onWakeupStart();

		/**
		 * 唤醒识别结束点回调接口
		 */
        void onWakeupEnd(int wakeupValue);

		/**
		 * 唤醒识别结果回调接口
		 */
        void onResult(AIResult aiResult);

		/**
		 * 唤醒期间Asr识别回调接口
		 */
        void onWakeupResult(AIResult aiResult);
	}

	public WakeupDispatcher(WakeupListener wakeupListener) {
		mWakeuplistener = wakeupListener;
		// The handler keeps VAD and trigger state across calls, so a dispatcher must receive each
		// session's messages in order.
		wakeupHandler = new WakeupHandler(new WakeupHandler.WakeupCallback()  {

			@Override
			public final void onVadStart() {
				if (mWakeuplistener != null) {
					mWakeuplistener.onWakeupStart();
				}
			}

			@Override
			public final void onVadEnd(int wakeupvalue) {
				if (mWakeuplistener != null) {
					mWakeuplistener.onWakeupEnd(wakeupvalue);
				}
			}

			@Override
			public final void onResult(AIResult aiResult) {
				if (mWakeuplistener != null) {
					mWakeuplistener.onResult(aiResult);
				}
			}
		});
	}

	public final void handleWakeupResult(String res) {
		try {

			JSONObject jsonObject = new JSONObject(res);

			// 回调唤醒期间返回的asr结果
			String recordId = jsonObject.optString("recordId", "");
			LogConfig.debug("TAG", "wakeupAsrRetString:" + res);

			// A message without a result object throws here and is dropped.
			JSONObject resultJsonObject = jsonObject.getJSONObject("result");
			if (resultJsonObject != null) {
				// A missing eof reads as 0, so such a result is reported as not last; only eof 1
				// marks it last.
				int eof = resultJsonObject.optInt("eof");
				if(resultJsonObject.has("vad_status")
						&& resultJsonObject.has("wakeupValue")){
					wakeupHandler.handleResult(res);

				} else{
					if (resultJsonObject.has("rec")
							|| resultJsonObject.has("input")) {
						if (mWakeuplistener != null) {
							AIResult aiResult = new AIResult();
							aiResult.setLast(eof == 1);
							aiResult.setRecordId(recordId);
							aiResult.setResultObject(res);
							aiResult.setResultType(AIConstant.AIENGINE_MESSAGE_TYPE_JSON);
							aiResult.setTimestamp(System.currentTimeMillis());
							mWakeuplistener.onWakeupResult(aiResult);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
