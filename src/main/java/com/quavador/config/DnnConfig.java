/*
 * Resource config typed cn.dnn with no keys beyond resBinPath.
 */
package com.quavador.config;

/**
 * 本地DNN模型
 * 
 */
public final class DnnConfig extends ResourceConfig {

	public DnnConfig() {
		setType("cn.dnn");
	}

}
