package com.cyrolor.stub.speech2.network.bean;

import java.util.List;

/**
 * Reply of the chat service. Field names are the JSON keys (HttpRequest maps by name): code, text,
 * and for some codes url or list.
 */
public class ResTuling {
	private int code = 0;
	private String text = null;
	private String url = null;
	/**
	 * null unless the reply has a list; TrainAdapter.setData takes null as empty.
	 */
	private List<ResTulingListData> list = null;

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public List<ResTulingListData> getList() {
		return list;
	}
}
