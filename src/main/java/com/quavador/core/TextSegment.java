/*
 * Immutable holder for one piece of text produced by TextSplitter.
 */
package com.quavador.core;

public final class TextSegment {
	private String text;

	public TextSegment(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}
}
