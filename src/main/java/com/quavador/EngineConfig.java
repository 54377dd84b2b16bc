/*
 * Holds engine settings set through setters and turns them into the JSON config string that
 * toString returns, rebuilt from the current fields on each call. The constructor fills defaults,
 * may attach a VAD config, takes the profiling flag from GlobalFlags and creates a
 * ProvisionManager. buildJson writes the keys, provision path, serial number and luaPath, then
 * adds the native, vad, cloud, prof and upload sections only when their conditions hold, using the
 * three sub-builders for nested objects. luaName, resourceList, userData and verbose are stored
 * and returned but never serialized.
 */
package com.quavador;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.ResourceConfig;
import com.quavador.vad.VadConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class EngineConfig {
	private Context context;
	private ResourceConfig nativeOptions;
	private String appKey;
	private String secretKey;
	private ProvisionManager provision;
	private String serialNumber;
	private VadConfig vad;
	private String luaPath;
	private String luaName;
	private boolean uploadEnabled;
	private String tmpdir;
	private String uploadServer;
	private int tmpdirMaxSize;
	private int interval;
	private int queueSize;
	private boolean dnnEnabled;
	private boolean profEnabled;
	private String outputPath;
	private boolean cloudEnabled;
	private String cloudServer;
	/**
	 * Each row is read as key entry[0] and value entry[1], so every row needs at least two
	 * elements.
	 */
	private String[][] defaultIp;
	private int connectTimeout;
	private int serverTimeout;
	private int sendTimeout;
	private int recvTimeout;
	private String userData;
	private boolean verbose;
	private String[] resourceList;

	public EngineConfig(Context context, boolean withVad) {
		this.appKey = "";
		this.secretKey = "";
		this.nativeOptions = null;
		this.serialNumber = "";
		this.luaPath = "";
		this.luaName = "aiengine.lub";
		this.uploadEnabled = false;
		this.tmpdir = "";
		this.uploadServer = "http://log.quavador.com/bus";
		this.tmpdirMaxSize = 104857600;
		this.interval = 1000;
		this.queueSize = 10;
		this.dnnEnabled = false;

		this.profEnabled = GlobalFlags.verboseEnabled;
		this.outputPath = "";

		this.cloudEnabled = true;
		this.cloudServer = "ws://s.api.quavador.com:1028,ws://s.api.quavador.com:80";
		this.defaultIp = null;
		this.connectTimeout = 15;
		this.serverTimeout = 60;
		this.sendTimeout = 20;
		this.recvTimeout = 20;

		this.verbose = false;

		this.context = context;
		// The VadConfig is kept only if it names a resource. Otherwise vad stays null, isVadReady
		// returns false, and setVadPauseTime and setVadResource cannot be used.
		if (withVad) {
			VadConfig vadConfig = new VadConfig();
			if (!TextUtils.isEmpty(vadConfig.getResourceName())) {
				this.vad = vadConfig;
				this.vad.setEnable(1);
			} else {
				vadConfig.setEnable(0);
			}
		}
		// A null passphrase never matches, so this only reapplies GlobalFlags.verboseEnabled to
		// profEnabled. context is already set by this point.
		enableProfiling(null);
		this.provision = new ProvisionManager();
	}

	/**
	 * enable is written as integer 1 or 0; output stays empty unless enableProfiling found a
	 * context.
	 */
	private JSONObject buildProfJson() {
		JSONObject json = new JSONObject();
		JsonUtils.putSafely(json, "enable",
				this.profEnabled ? 1 : 0);
		JsonUtils.putSafely(json, "output", this.outputPath);

		return json;
	}

	/**
	 * Booleans are encoded as 1 or 0. dnnEnable and queueSize are part of this upload section.
	 */
	private JSONObject buildUploadJson() {
		JSONObject json = new JSONObject();

		JsonUtils.putSafely(json, "enable",
				this.uploadEnabled ? 1 : 0);
		JsonUtils.putSafely(json, "tmpdir", this.tmpdir);
		JsonUtils.putSafely(json, "tmpdirMaxSize",
				this.tmpdirMaxSize);
		JsonUtils.putSafely(json, "server", this.uploadServer);
		JsonUtils.putSafely(json, "interval",
				this.interval);
		JsonUtils.putSafely(json, "dnnEnable",
				this.dnnEnabled ? 1 : 0);
		JsonUtils.putSafely(json, "queueSize",
				this.queueSize);
		return json;
	}

	private JSONObject buildCloudJson() {
		JSONObject json = new JSONObject();

		JsonUtils.putSafely(json, "server", this.cloudServer);
		// The defaultIp object is written only for a non-null, non-empty array. A row that put
		// rejects with JSONException is printed and left out, and a repeated key keeps the last
		// value.
		if ((this.defaultIp != null) && (this.defaultIp.length > 0)) {
			JSONObject ipJson = new JSONObject();
			for (String[] entry : this.defaultIp) {
				try {
					ipJson.put(entry[0], entry[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JsonUtils.putSafely(json, "defaultIp", ipJson);
		}
		JsonUtils.putSafely(json, "serverTimeout",
				this.serverTimeout);
		JsonUtils.putSafely(json, "connectTimeout",
				this.connectTimeout);
		JsonUtils.putSafely(json, "sendTimeout",
				this.sendTimeout);
		JsonUtils.putSafely(json, "recvTimeout",
				this.recvTimeout);

		return json;
	}

	private JSONObject buildJson() {
		JSONObject json = new JSONObject();

		JsonUtils.putSafely(json, "appKey", this.appKey);
		JsonUtils.putSafely(json, "secretKey", this.secretKey);

		// The provision path is looked up again on every build, using whatever context is current.
		JsonUtils.putSafely(json, "provision",
				this.provision.getResourcePath(this.context));

		JsonUtils.putSafely(json, "serialNumber", this.serialNumber);

		JsonUtils.putSafely(json, "luaPath", this.luaPath);
		// Native options clear the cloudEnabled field itself, so the cloud section stays off in
		// later builds even after setNativeOptions(null).
		if (this.nativeOptions != null) {
			this.cloudEnabled = false;
		}
		if (this.nativeOptions != null) {
			JsonUtils.putSafely(json, "native", this.nativeOptions.toJson());
		}
		if (this.vad != null) {
			JsonUtils.putSafely(json, "vad", this.vad.toJson());
		}

		// With the defaults and no native options, the cloud section is written; once native
		// options are set, the native section is written instead of cloud.
		if (this.cloudEnabled) {
			JsonUtils.putSafely(json, "cloud", buildCloudJson());
		}
		// prof and upload appear only when enabled, so a default config has neither section.
		if (this.profEnabled) {
			JsonUtils.putSafely(json, "prof", buildProfJson());
		}
		if (this.uploadEnabled) {
			JsonUtils.putSafely(json, "upload", buildUploadJson());
		}
		return json;

	}

	public Context getResourceName() {
		return this.context;
	}

	public void setVadPauseTime(int pauseTime) {
		// Requires vad to be non-null, meaning the object was built with withVad and a VAD
		// resource name was available.
		this.vad.setPauseTime(pauseTime);

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setNativeOptions(ResourceConfig options) {
		this.nativeOptions = options;
	}

	public void setResourceName(String path) {
		this.luaPath = path;
	}

	public void setVadEnabled(boolean enabled) {
		if (this.vad != null) {
			// Has no effect when no VAD config is attached.
			this.vad.setEnable(enabled ? 1 : 0);
		}
	}

	public void setResourceList(String[] names) {
		this.resourceList = names;
	}

	public void setDefaultIp(String[][] ips) {
		this.defaultIp = ips;
	}

	public String getEnable() {
		return this.luaName;
	}

	public void setServerTimeout(int timeout) {
		this.serverTimeout = timeout;
	}

	public void setLuaName(String name) {
		this.luaName = name;
	}

	public void setUploadEnabled(boolean enabled) {
		this.uploadEnabled = enabled;
	}

	public void toJson() {
		// Only clears cloudEnabled, so the next build leaves out the cloud section; the JSON
		// itself comes from toString.
		this.cloudEnabled = false;

	}

	public void setQueueSize(int size) {
		this.queueSize = size;

	}

	public void enableProfiling(String passphrase) {
		// Profiling and file logging are only switched on by the partner passphrase
		if (TextUtils.equals(passphrase, "i am a partner of quavador")) {
			this.profEnabled = true;
			if (this.context == null) {
				this.outputPath = "";
			} else {
				this.outputPath = Util.getExternalCacheDir(this.context) + File.separator + "aiengine.log";
				LogConfig.enabled = true;
				LogConfig.setLogFile(this.context, "android.log");
			}
		} else {
			this.profEnabled = GlobalFlags.verboseEnabled;
		}
	}

	public void setDnnEnabled(boolean enabled) {
		this.dnnEnabled = enabled;
	}

	public VadConfig getVad() {
		return this.vad;
	}

	public void setTmpdirMaxSize(int size) {
		this.tmpdirMaxSize = size;
	}

	public void setVadResource(String resource) {
		this.vad.setResourceName(resource);

	}

	public void setVerbose(boolean enabled) {
		this.verbose = enabled;
	}

	public ProvisionManager getProvision() {
		return this.provision;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setAppKey(String key) {
		this.appKey = key;
	}

	public void setSecretKey(String key) {
		this.secretKey = key;
	}

	public boolean isVadReady() {
		// Ready only when a VAD exists and its enable flag is exactly 1.
		return (this.vad != null) && (this.vad.getEnable() == 1);
	}

	public String getCloudServer() {
		return this.cloudServer;
	}

	public void setSerialNumber(String serial) {
		this.serialNumber = serial;
	}

	public void setCloudServer(String server) {
		this.cloudServer = server;
	}

	public String[] getResourceList() {
		return this.resourceList;
	}

	public void setTmpdir(String dir) {
		this.tmpdir = dir;
	}

	public boolean isVerbose() {
		return this.verbose;
	}

	public String getUserData() {
		return this.userData;
	}

	public void setUploadServer(String server) {
		this.uploadServer = server;
	}

	public void setUserData(String data) {
		this.userData = data;
	}

	@Override
	public final String toString() {
		// Each call rebuilds the JSON, which can clear cloudEnabled as a side effect.
		return buildJson().toString();
	}
}
