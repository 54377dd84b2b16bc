/*
 * Resource config typed cn.dlgres; setResDirPath writes the path straight into params, which
 * toJson wraps under that type.
 */
package com.quavador.config;

import com.quavador.JsonUtils;

/**
 * 
 *         本地对话资源配置项
 */
public final class DlgResConfig extends ResourceConfig {

	public DlgResConfig () {
		setType("cn.dlgres");
	}

	public final void setResDirPath(String path) {
		JsonUtils.putSafely(params, "resDirPath", path);
	}
}
