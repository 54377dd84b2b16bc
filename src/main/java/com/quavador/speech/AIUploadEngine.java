/*
 * Singleton wrapper that creates a native AIEngine with uploading turned on and posts JSON records
 * to it through aiengine_opt option 5. The setters only change the shared EngineConfig, which is
 * turned into a string and handed to engine.create inside init. setNetWorkState is the exception:
 * it passes its value straight to the engine.
 */
package com.quavador.speech;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIEngine;
import com.quavador.EngineConfig;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;

import java.io.File;

import org.json.JSONObject;

/**
 * 上传引擎。
 */
public class AIUploadEngine {
	public static final String TAG = AIUploadEngine.class.getSimpleName();
	private EngineConfig config;
	private AIEngine engine;
	private static AIUploadEngine instance;
	
	private AIUploadEngine(Context context){
		config = new EngineConfig(context,false);
	}
	
	public static AIUploadEngine getInstance(Context context){
		if (instance==null)
			instance = new AIUploadEngine(context);
		return instance;
	}
	
	public void destroy(){
		if (engine!=null)
			engine.delete();
	}
	
	/**
	 * 初始化AIUploadEngine必要参数。
	 */
	public void init() {
		config.toJson();
		engine = new AIEngine();
		Util.copyResource(config.getResourceName(), config.getEnable());
		config.setResourceName(Util.getResourceDir(config.getResourceName()) + File.separator + config.getEnable());
		// Set after the resource path is rewritten and before create, so the flag is part of the
		// config string passed to the engine.
		config.setUploadEnabled(true);		//上传引擎设置为true
		LogConfig.a(TAG, config.toString());
		engine.create(config.toString(), config.getResourceName());
		// Runs after create because setNetWorkState does nothing while engine is null; the state
		// sent is either WIFI or NULL.
		if (Util.isWifiConnected(config.getResourceName())){
			setNetWorkState("WIFI");
		}else{
			setNetWorkState("NULL");
		}
	}
	
	public void postJSON(JSONObject json) {
		// Posting before init, or with a null object, only logs and returns; a -1 result from the
		// engine is likewise only logged.
		if (engine==null || json==null){
			LogConfig.c(TAG, "post log failed!");
			return;
		}
		LogConfig.a(TAG, "post:" + json.toString());
		byte[] postBytes = json.toString().getBytes();
		int OPT_POST_LOG = 5; // opt 5 为上传opt标志
		int ret = AIEngine.aiengine_opt(engine.getHandle(), OPT_POST_LOG, postBytes, postBytes.length);
		if (ret == -1) {
			LogConfig.c(TAG, "upload result failed");
		}
	}

    /**
    * 设置profiling的开启
    * 
    * @param natureHead 本地存储的文件头
    */
	public void setDBable(String natureHead) {
		config.enableProfiling(natureHead);
	}

    /**
    * 设置引擎内部网络状态。
    * 
    * @param networkState 网络类型
    */
	public void setNetWorkState(String networkState) {
		// Ignored when init has not created the engine or the value is null or empty.
		if (engine!=null && !TextUtils.isEmpty(networkState))
			engine.setOption(networkState.getBytes());
	}

    /**
    * 设置缓存目录。
    * 
    * @param tmpdir 要设置的路径
    */
	public void setTmpDir(String tmpdir) {
		config.setTmpdir(tmpdir);
	}

    /**
    * 设置缓存目录的最大容量。
    * 
    * @param maxSize 最大容量
    */
	public void setTmpDirMaxSize(int maxSize) {
		config.setTmpdirMaxSize(maxSize);
	}

    /**
    * 设置上传引擎是否开启dnn。
    * 
    * @param enabled 是否开启
    */
	public void setUploadDnnEnable(boolean enabled) {
		config.setDnnEnabled(enabled);
	}

    /**
    * 设置上传数据之间的时间间隔
    * 
    * @param time 时间间隔
    */
	public void setUploadInterval(int time) {
		config.setInterval(time);
	}

    /**
    * 设置上传数据队列大小。
    * 
    * @param queueSize 队列大小
    */
	public void setUploadQueueSize(int queueSize) {
		config.setQueueSize(queueSize);
	}

    /**
    * 设置上传url。
    * 
    * @param networkUrl 上传地址
    */
	public void setUploadServer(String networkUrl) {
		config.setUploadServer(networkUrl);
	}
}
