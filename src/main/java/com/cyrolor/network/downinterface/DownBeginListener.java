/*
 * Callbacks that start and cancel a download from the upgrade screens.
 */
package com.cyrolor.network.downinterface;

public interface DownBeginListener {
	public void downBegin();
	public void downCancel();
}
