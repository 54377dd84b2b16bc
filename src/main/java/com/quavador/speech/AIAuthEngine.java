/*
 * Wraps a native AIEngine for license activation. init builds the engine config from the app and
 * secret keys, prepares the provision resource, creates the engine and stores the activation key
 * as JSON. doAuth and isAuthed send that JSON to the engine through aiengine_opt, option 11 to run
 * the check and option 10 to query it, and read a JSON reply back. Both need init first, and only
 * doAuth reports to the listener.
 */
package com.quavador.speech;

import android.content.Context;

import com.quavador.AIEngine;
import com.quavador.EngineConfig;
import com.quavador.SerialNumberCleaner;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.export.listeners.AIAuthListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * AIEngine的辅助封装，方便授权、注册相关操作。
 * 
 * </pre>
 */
public class AIAuthEngine {
	public static final String TAG="AIAuthEngine";
	private EngineConfig config;
	private AIEngine engine;
	private JSONObject authParams;
	/**
	 * Process-wide single instance; the Context given to the first getInstance call is the one
	 * kept, and later contexts are ignored.
	 */
	private static AIAuthEngine instance;
	private AIAuthListener authListener;
	
	private AIAuthEngine(Context context){
		config = new EngineConfig(context,false);
	}
	
	public static AIAuthEngine getInstance(Context context){
		if (instance==null)
			instance = new AIAuthEngine(context);
		return instance;
	}
	
    /**
    * 释放该实例。
    */
	public void destroy(){
		if (engine!=null)
			engine.delete();
	}
	
    /**
    * 执行授权校验动作。
    * 
    * @return 授权校验是否成功
    */
	public boolean doAuth() {
		boolean success = false;
		String err = null;
		if (engine == null) {
			LogConfig.c(TAG, "Please init engine first!");
			if (authListener!=null)
				authListener.onAuthFailed("Please init engine first!");
		}else{
		    // The same 1024-byte buffer carries the request in and the engine's reply out, so the
		    // reply is read from rBuff after the call.
		    byte[] rBuff = new byte[1024];
		    byte authBytes[]=authParams.toString().getBytes();
			System.arraycopy(authBytes, 0, rBuff, 0, authBytes.length);
			int OPT_AUTH = 11; // opt 11为授权校验信息标示
	        int ret = AIEngine.aiengine_opt(engine.getHandle(), OPT_AUTH, rBuff, rBuff.length);
	        if (ret == -1) {
	        	LogConfig.c(TAG, "opt: 11 not support!");
	        	if (authListener!=null)
					authListener.onAuthFailed("opt: 11 not support!");
	        }else{
				String authResult = new String(rBuff);
				LogConfig.a(TAG, authResult);
				try {
					JSONObject json = new JSONObject(authResult);
					// Success is decided by the presence of a success key, not its value; any
					// other parsable reply is passed on whole as the error text.
					if (json.has("success")) {
						success = true;
					} else {
						err = json.toString();
						LogConfig.d(TAG, err);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					err = "授权失败";
				}
				if (success){
					if (authListener!=null)
						authListener.onAuthSuccess();
				}else{
					if (authListener!=null)
						authListener.onAuthFailed(err);
				}
	        }
		}
		return success;
	}
	
    /**
    * 初始化AIAuthEngine必要参数。
    * 
    * @param appKey 产品key  
    * @param secretKey secret key
    * @param activationKey 激活秘钥
    * @throws FileNotFoundException 当provision.file文件准备失败时抛出
    */
	public void init(String appKey,String secretKey,String activationKey) throws FileNotFoundException {
		config.setAppKey(appKey);
		config.setSecretKey(secretKey);
		config.toJson();
		config.setSerialNumber(Util.getResourceDir(config.getResourceName()) + File.separator + ".serialNum");
		// A result of -1 means the provision file could not be prepared; 1 deletes the stored
		// serial number before the engine is created.
		int ret = config.getProvision().prepareResource(config.getResourceName());
		if (ret==-1){
			throw new FileNotFoundException("70913证书文件准备失败，请检查provision.file文件是否存放在assets目录下");
		}else if(ret==1){
			SerialNumberCleaner.deleteSerialNumber(config.getResourceName());
		}
		engine = new AIEngine();
		Util.copyResource(config.getResourceName(),config.getEnable());
		// The resource name is replaced by its full path under the resource directory, and that
		// path is what create receives.
		config.setResourceName(Util.getResourceDir(config.getResourceName()) + File.separator + config.getEnable());
		LogConfig.a(TAG, config.toString());
		engine.create(config.toString(), config.getResourceName());
		// authParams is built only here, after the engine, so doAuth and isAuthed rely on init
		// having run; their engine null check covers that.
		authParams = new JSONObject();
		try {
			authParams.put("activationKey", activationKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
    * 检测授权动作是否已经完成
    * 
    * @return 返回true代表授权成功否则返回false
    */
	public boolean isAuthed() {
		boolean success = false;
		if (engine == null) {
			LogConfig.c(TAG, "Pls init engine first!");
		}else{
		    byte[] rBuff = new byte[1024];
		    byte authBytes[]=authParams.toString().getBytes();
			System.arraycopy(authBytes, 0, rBuff, 0, authBytes.length);
			int OPT_GET_AUTH_INFO = 10;// opt 10为获取授权信息标示
	        int ret = AIEngine.aiengine_opt(engine.getHandle(), OPT_GET_AUTH_INFO, rBuff, rBuff.length);
	        if (ret == -1) { 
	        	LogConfig.c(TAG, "opt: 10 not support!");
	        }else{
				String result = new String(rBuff);
				LogConfig.a(TAG, result);
				try {
					JSONObject json = new JSONObject(result);
					// Unlike doAuth, every failure here is only logged and yields false; the
					// listener is not called.
					if (json.has("success")) {
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
		}
		return success;
	}

	
    /**
     * 设置profiling的开启
     *     
     * @param natureHead 本地存储的文件头
     */
	public void setDBable(String natureHead) {
		// Only changes the config, which reaches the engine as a string inside init.
		config.enableProfiling(natureHead);
	}

    /**
    * 设置授权结果监听器
    * 
    * @param listener 监听器
    */
	public void setOnAuthListener(AIAuthListener listener) {
		this.authListener = listener;
	}
}
