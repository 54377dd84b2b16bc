/*
 * Passes requests and posts on to HttpRequest while recording each URL in a TreeSet, so
 * cancelAllRequest can cancel every recorded URL; a repeated URL is stored once.
 */
package com.cyrolor.network.http;

import java.util.Set;
import java.util.TreeSet;

import org.apache.http.NameValuePair;

public class HttpBaseApi {

	private Set<String> mUrls = new TreeSet<String>();
	public void cancelAllRequest() {
		for (String url : mUrls) {
			HttpRequest.cancelTask(url);
		}
	}

	public <T> void request(String url, HttpRequest.HttpRequestCallback<T> callback) {
		mUrls.add(url);
		HttpRequest.request(url, callback);
	}

	public <T> void post(String url, HttpRequest.HttpRequestCallback<T> callback,
			NameValuePair... params) {
		mUrls.add(url);
		HttpRequest.post(url, callback, params);
	}
}
