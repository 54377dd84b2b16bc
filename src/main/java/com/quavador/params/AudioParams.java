/*
 * Audio format settings kept as a JSON object, with the type and sample rate mirrored in fields
 * for their getters. The constructor seeds mono, wav, 2 sample bytes and 16K through the same
 * setters callers use, so fields and JSON start in step.
 */
package com.quavador.params;

import com.quavador.AISampleRate;
import com.quavador.GlobalFlags;
import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 音频参数
 */
public final class AudioParams {

	/**
	 * Captured from GlobalFlags when the class initializes; later changes to that flag are not
	 * seen here.
	 */
	public static final int DEFAULT_CHANNEL_CONFIG = GlobalFlags.echoChannelConfig;

	private JSONObject params;
	private int intervalMs;
	private AISampleRate sampleRate;
	private String audioType;

	public AudioParams() {
		params = new JSONObject();
		JsonUtils.putSafely(params, "channel", 1);
		setAudioType("wav");
		JsonUtils.putSafely(params, "sampleBytes", 2);
		setSampleRate(AISampleRate.SAMPLE_RATE_16K);
		// intervalMs lives only in the field and is never put into params, so toString and
		// getParams do not show it.
		intervalMs = 100;
	}

	public final String getAudioType() {
		return audioType;
	}

	/**
	 * 设置音频质量
	 * 
	 * @hide
	 */
	public final void setQuality(int quality) {
		JsonUtils.putSafely(params, "quality", quality);
	}

	/**
	 * 设置音频采样率。
	 */
	public final void setSampleRate(AISampleRate sampleRate) {
		this.sampleRate = sampleRate;
		// A null sampleRate throws here, since getValue is called on it.
		JsonUtils.putSafely(params, "sampleRate", sampleRate.getValue());
	}

	/**
	 * 设置音频的类型。
	 * 
	 * @param type
	 *            默认为wav格式
	 */
	public final void setAudioType(String type) {
		this.audioType = type;
		JsonUtils.putSafely(params, "audioType", type);
	}

	/**
	 * 获取音频采样率
	 */
	public final AISampleRate getSampleRate() {
		return sampleRate;
	}

	/**
	 * 设置音频采样间隔。
	 * 
	 * @param intervalMs
	 *            默认为100毫秒
	 */
	public final void setIntervalMs(int intervalMs) {
		this.intervalMs = intervalMs;
	}

	/**
	 * 设置是否开启压缩。
	 * 
	 * @hide
	 */
	public final void setCompress(String compress) {
		JsonUtils.putSafely(params, "compress", compress);
	}

	public final int getIntervalMs() {
		return intervalMs;
	}

	/**
	 * Returns the live object, so a caller's edits change this instance.
	 */
	public final JSONObject getParams() {
		return params;
	}

	@Override
	public final String toString() {
		return params.toString();
	}
}
