/*
 * Wakeup resource config typed cn.wakeup that keeps its settings in fields and writes them into
 * params only inside toJson, then lets the base class wrap them under the type key.
 */
package com.quavador.config;

import com.quavador.AISampleRate;
import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;

import org.json.JSONObject;

/**
 * 
 * wakeup配置项
 */
public final class WakeupConfig extends ResourceConfig {

	/**
	 * Package-visible, like useWavCache, so WakeupRecConfig can overwrite it directly.
	 */
	int wakeupRetMode;
	private String netBinPath;
	private AISampleRate sampleRate;
	int useWavCache;

	public WakeupConfig () {
		setType("cn.wakeup");
		wakeupRetMode = AIConstant.WAKEUP_RET_MODE_1;
		useWavCache = 0;
		sampleRate = AISampleRate.SAMPLE_RATE_16K;
	}

	@Override
	public final JSONObject toJson() {
		// sampleRate must be non-null here because getValue is called on it, so
		// setSampleRate(null) surfaces as an exception at this point.
		JsonUtils.putSafely(params, "sampleRate", sampleRate.getValue());
		JsonUtils.putSafely(params, "useWavCache", useWavCache);
		JsonUtils.putSafely(params, "wakeupRetMode", wakeupRetMode);
		JsonUtils.putSafely(params, "netBinPath", netBinPath);
		return super.toJson();
	}

	/**
	 * 设置唤醒的返回格式。
	 */
	public final void setWakeupRetMode(int wakeupRetMode) {
		this.wakeupRetMode = wakeupRetMode;
	}

	/**
	 * 设置采样率
	 */
	public final void setSampleRate(AISampleRate sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * 设置唤醒模型的名称。
	 */
	public final void setNetBinPath(String netBinPath) {
		this.netBinPath = netBinPath;
	}

}
