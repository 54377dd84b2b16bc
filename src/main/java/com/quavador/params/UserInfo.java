/*
 * User and device details held as one JSON object; only userId is also kept in a field for its
 * getter.
 */
package com.quavador.params;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public final class UserInfo {
	private JSONObject fields;
	private String userId;

	public UserInfo() {
		fields = new JSONObject();
	}

	/**
	 * 获取用户id
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * 设置用户id
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
		JsonUtils.putSafely(fields, "userId", userId);
	}

	/**
	 * 设置设备信息。
	 */
	public final void setDeviceInfo(JSONObject deviceInfo) {
		JsonUtils.putSafely(fields, "deviceInfo", deviceInfo);
	}

	/**
	 * Returns the live object, so edits by the caller change this instance and its toString.
	 */
	public final JSONObject getFields() {
		return fields;
	}

	/**
	 * 设置设备id
	 */
	public final void setDeviceId(String deviceId) {
		JsonUtils.putSafely(fields, "deviceId", deviceId);
	}

	@Override
	public final String toString() {
		return fields.toString();
	}
}
