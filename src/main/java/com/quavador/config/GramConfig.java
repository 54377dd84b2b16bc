/*
 * Resource config typed cn.gram with no keys beyond resBinPath.
 */
package com.quavador.config;

/**
 * 本地grammar模型
 * 
 */
public final class GramConfig extends ResourceConfig {

	public GramConfig() {
		setType("cn.gram");
	}

}
