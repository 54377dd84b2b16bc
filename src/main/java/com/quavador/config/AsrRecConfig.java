/*
 * Local recognition resource config typed cn.asr.rec; both path setters write straight into the
 * shared params object, which toJson later wraps under that type.
 */
package com.quavador.config;

import com.quavador.JsonUtils;

/**
 * native_asr配置项
 * 
 */
public final class AsrRecConfig extends ResourceConfig {

	public AsrRecConfig() {
		setType("cn.asr.rec");
	}

	public final void setNetBinPath(String bin) {
		JsonUtils.putSafely(params, "netBinPath", bin);
	}

	public final void setCmdNetBinPath(String bin) {
		JsonUtils.putSafely(params, "cmdNetBinPath", bin);
	}

}
