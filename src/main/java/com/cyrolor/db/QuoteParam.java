package com.cyrolor.db;

/**
 * Holds one value so a method can hand it back to its caller.
 */
public class QuoteParam<T> {
	/**
	 * null until setData is called; setData replaces any earlier value.
	 */
	private T mData = null;

	public void setData(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}
}
