/*
 * Resource config typed cn.sds; cfgPath and the isbin flag go straight into params, the flag as 1
 * or 0 rather than a boolean.
 */
package com.quavador.config;

import com.quavador.JsonUtils;

/**
 * 本地Sds配置项
 * 
 */
public final class SdsConfig extends ResourceConfig {

	public SdsConfig() {
		setType("cn.sds");
	}

	public final void setCfgPath(String path) {
		JsonUtils.putSafely(params, "cfgPath", path);
	}

	public final void setBin(boolean isBin) {
		JsonUtils.putSafely(params, "isbin", isBin ? 1 : 0);
	}

}
