/*
 * Base for the resource configs: subclasses set a type and add entries to the shared params
 * object, and toJson emits a one-key object mapping that type to params.
 */
package com.quavador.config;

import android.text.TextUtils;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 
 *         本地core model
 */
public class ResourceConfig {
	private String type;
	private String resBinPath;
	protected JSONObject params;

	public ResourceConfig() {
		params = new JSONObject();
	}

	/**
	 * Params is the same object on every call, so entries added earlier stay, and resBinPath is
	 * added only when non-empty; e.g. type cn.dnn with resBinPath a.bin gives
	 * {"cn.dnn":{"resBinPath":"a.bin"}}.
	 */
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		if (!TextUtils.isEmpty(resBinPath)) {
			JsonUtils.putSafely(params, "resBinPath", resBinPath);
		}
		JsonUtils.putSafely(result, type, params);
		return result;
	}

	public final String getResBinPath() {
		return resBinPath;
	}

	public final void setResBinPath(String resBinPath) {
		this.resBinPath = resBinPath;
	}

	/**
	 * The model type, e.g. cn.sent.syn.
	 */
	public final String getModelName() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}


}
