/*
 * Combined wakeup and recognition config typed cn.wakeuprec that nests a WakeupConfig and an
 * AsrRecConfig. Both must be set before toJson, which calls toJson on each and keeps only the
 * inner object under its own type key, then adds cover_wakeup, the recWay word lists, the upload
 * flag, audioLength and the cloud server object to params before the base wrapping.
 * setWakeupConfig changes the passed object itself, so the caller's WakeupConfig is altered too.
 */
package com.quavador.config;

import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *         wakeup_rec配置项
 */
public final class WakeupRecConfig extends ResourceConfig {

	private int coverWakeup = 0;
	private AsrRecConfig asrRecConfig;
	private WakeupConfig wakeupConfig;
	private String server;
	private boolean uploadEnable;
	private String[] nativeWords;
	private int audioLength;
	private String[] cloudWords;
	private String[] noneWords;

	public WakeupRecConfig() {
		setType("cn.wakeuprec");
	}

	/**
	 * Null or empty word arrays give empty JSON arrays, so all three keys always appear; e.g.
	 * nativeWords {"a","b"} with the others null gives {"native":["a","b"],"cloud":[],"none":[]}.
	 */
	private JSONObject buildRecWay() {
		JSONObject json = new JSONObject();
		JSONArray nativeJsonArray = new JSONArray();
		if (nativeWords != null && nativeWords.length > 0) {
			for (String word : nativeWords) {
				nativeJsonArray.put(word);
			}
		}
		JSONArray cloudJsonArray = new JSONArray();
		// native
		JsonUtils.putSafely(json, "native", nativeJsonArray);
		// cloud
		if (cloudWords != null && cloudWords.length > 0) {
			for (String word : cloudWords) {
				cloudJsonArray.put(word);
			}
		}
		JsonUtils.putSafely(json, "cloud", cloudJsonArray);
		// none
		JSONArray noneJsonArray = new JSONArray();
		if (noneWords != null && noneWords.length > 0) {
			for (String word : noneWords) {
				noneJsonArray.put(word);
			}
		}
		JsonUtils.putSafely(json, "none", noneJsonArray);
		return json;
	}

	private JSONObject buildCloud() {
		JSONObject json = new JSONObject();
		JsonUtils.putSafely(json, "server", server);
		return json;
	}

	@Override
	public final JSONObject toJson() {
		// optJSONObject unwraps {"cn.wakeup":{...}} to its inner object; a null wakeupConfig or
		// asrRecConfig throws here.
		JsonUtils.putSafely(params, "cn.wakeup", wakeupConfig.toJson().optJSONObject("cn.wakeup"));
		JsonUtils.putSafely(params, "cn.asr.rec", asrRecConfig.toJson().optJSONObject("cn.asr.rec"));
		JsonUtils.putSafely(params, "cover_wakeup", coverWakeup);
		JsonUtils.putSafely(params, "recWay", buildRecWay());
		JsonUtils.putSafely(params, "uploadEnable", uploadEnable ? 1 : 0);
		JsonUtils.putSafely(params, "audioLength", audioLength);
		JsonUtils.putSafely(params, "cloud", buildCloud());
		return super.toJson();
	}

	/**
	 * 设置是否开启唤醒词覆盖功能。
	 */
	public final void setCoverWakeup(int cover) {
		this.coverWakeup = cover;
	}

	/**
	 * 设置本地识别配置
	 */
	public final void setAsrRecConfig(AsrRecConfig asrRecConfig) {
		this.asrRecConfig = asrRecConfig;
	}

	/**
	 * 设置唤醒配置
	 */
	public final void setWakeupConfig(WakeupConfig wakeupConfig) {
		this.wakeupConfig = wakeupConfig;
		// Mutates the shared WakeupConfig, which must be non-null; a later setWakeupRetMode on the
		// same object replaces this forced value before toJson reads it.
		wakeupConfig.wakeupRetMode = AIConstant.WAKEUP_RET_MODE_1; // 强制1模式
		wakeupConfig.useWavCache = 1;
	}

	/**
	 * 设置云端唤醒地址
	 */
	public final void setServer(String server) {
		this.server = server;
	}

	/**
	 * 设置是否开启短音频上传
	 */
	public final void setUploadEnable(boolean uploadEnable) {
		this.uploadEnable = uploadEnable;
	}

	/**
	 * 设置本地识别的词汇
	 */
	public final void setNativeWords(String[] words) {
		nativeWords = words;
	}

	/**
	 * 设置对应的录音长度
	 */
	public final void setAudioLength(int len) {
		this.audioLength = len;
	}

	/**
	 * 设置云端识别的唤醒词
	 */
	public final void setCloudWords(String[] words) {
		cloudWords = words;
	}

	/**
	 * 设置不用进行识别的词汇
	 */
	public final void setNoneWords(String[] words) {
		noneWords = words;
	}
}
