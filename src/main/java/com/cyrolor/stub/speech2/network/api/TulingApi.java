package com.cyrolor.stub.speech2.network.api;

import com.cyrolor.network.http.HttpBaseApi;
import com.cyrolor.network.http.HttpRequest;
import com.cyrolor.stub.speech2.network.bean.ResTuling;

import org.apache.http.message.BasicNameValuePair;

/**
 * The chat service: a question goes out as key and info, the reply {code, text, url, list} comes
 * back as ResTuling. The service address is the system property "speech2.tuling.url"; it has no
 * default, and without it the request fails.
 */
public class TulingApi extends HttpBaseApi {
	public static final String URL_PROPERTY = "speech2.tuling.url";
	/** The account keys of the service; setAccount picks one. */
	private static final String[] KEYS = {"YOUR_TULING_KEY", "YOUR_TULING_KEY_2"};

	private static TulingApi pThis = null;
	/**
	 * Index into KEYS; setAccount keeps it within 0 to KEYS.length - 1.
	 */
	private int mAccount = 0;

	public static synchronized TulingApi getInstance() {
		if (pThis == null) {
			pThis = new TulingApi();
		}
		return pThis;
	}

	/**
	 * Switches to another account, for example when the key in use has no requests left.
	 */
	public void setAccount(int account) {
		// An index outside KEYS is ignored and the current account kept, for example 2 with two
		// keys.
		if (account >= 0 && account < KEYS.length) {
			mAccount = account;
		}
	}

	public void tulingRequest(String info, HttpRequest.HttpRequestCallback<ResTuling> callback) {
		// Read on every call, so the property may be set or changed while running.
		post(System.getProperty(URL_PROPERTY, ""), callback,
				new BasicNameValuePair("key", KEYS[mAccount]), new BasicNameValuePair("info", info));
	}
}
