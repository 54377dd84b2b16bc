/*
 * Resource config typed cn.sent.syn whose toJson also copies resBinPath into params as resDirPath
 * before the base wrapping runs.
 */
package com.quavador.config;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 本地TTS模型
 * 
 */
public final class SentSynConfig extends ResourceConfig {

	public SentSynConfig() {
		setType("cn.sent.syn");
	}

	@Override
	public final JSONObject toJson() {
		JsonUtils.putSafely(params, "resDirPath", getResBinPath());
		return super.toJson();
	}

}
