package com.cyrolor.stub.speech2.network.api;

import android.content.Context;
import android.provider.Settings;

import com.cyrolor.network.http.HttpBaseApi;
import com.cyrolor.network.http.HttpRequest;
import com.cyrolor.stub.speech2.network.bean.ResVoiceCode;

import org.apache.http.message.BasicNameValuePair;

/**
 * The registration server: asks for this device's activation serial, sending the device id; the
 * reply {code, sn} comes back as ResVoiceCode (code 200 carries the serial). The server address is
 * the system property "speech2.register.url"; it has no default, and without it the request
 * fails.
 */
public class RegisterApi extends HttpBaseApi {
	public static final String URL_PROPERTY = "speech2.register.url";

	private static RegisterApi pThis = null;

	/**
	 * Private: only getVoiceRegisterCode reaches the instance.
	 */
	private static synchronized RegisterApi getInstance() {
		if (pThis == null) {
			pThis = new RegisterApi();
		}
		return pThis;
	}

	public static void getVoiceRegisterCode(Context context, HttpRequest.HttpRequestCallback<ResVoiceCode> callback) {
		// ANDROID_ID is per device and, from API 26, also per app signing key.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Read on every call, so the property may be set after start.
		getInstance().post(System.getProperty(URL_PROPERTY, ""), callback, new BasicNameValuePair("deviceid", deviceId));
	}
}
