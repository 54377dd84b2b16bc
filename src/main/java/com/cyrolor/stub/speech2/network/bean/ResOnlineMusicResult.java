/*
 * Holds one page-info object behind a getter; it starts as null.
 */
package com.cyrolor.stub.speech2.network.bean;

public class ResOnlineMusicResult {
	private ResPageInfo pageinfo=null;
	public ResPageInfo getPageinfo() {
		return pageinfo;
	}
}
