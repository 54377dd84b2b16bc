/*
 * Wave file preprocessing settings; only wavePath can be set, the frame, filter and timing values
 * stay at their constructor defaults, and toJson writes them all into one reused object.
 */
package com.quavador.params;

import com.quavador.GlobalFlags;
import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;

import org.json.JSONObject;

/**
 * 文件预处理参数
 * 
 */
public final class WavePreprocessParams {

	private JSONObject params;
	private String wavePath;


	private int frameLen;
	private int backN;
	private int time;
	private int filterLen;
	private int overlayTime;

	public WavePreprocessParams() {
		params = new JSONObject();
		frameLen = 512;
		backN = 50;
		time = 500;
		filterLen = 2048;
		overlayTime = 2000;
	}

	public final JSONObject toJson() {
		// Channel count is read from GlobalFlags on every call, so the latest value is used;
		// toString also runs this and so refreshes params.
		JsonUtils.putSafely(params, "type", GlobalFlags.echoChannelCount);
		JsonUtils.putSafely(params, "wavePath", wavePath);
		JsonUtils.putSafely(params, "backN", backN);
		JsonUtils.putSafely(params, "filterLen", filterLen);
		JsonUtils.putSafely(params, "frameLen", frameLen);
		JsonUtils.putSafely(params, "time", time);
		JsonUtils.putSafely(params, "overlayTime", overlayTime);
		JsonUtils.putSafely(params, "recChannel", AIConstant.REC_CHANNEL);
		return params;
	}

	public final void setWavePath(String wavePath) {
		this.wavePath = wavePath;
	}

	@Override
	public final String toString() {
		return toJson().toString();
	}
}
