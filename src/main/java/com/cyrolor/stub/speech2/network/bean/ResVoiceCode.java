/*
 * Holds an int code (default 0) and a string sn (default null).
 */
package com.cyrolor.stub.speech2.network.bean;

public class ResVoiceCode {
	private int code = 0;
	private String sn=null;

	public int getCode() {
		return code;
	}
	
	public String getSn() {
		return sn;
	}
}
