/*
 * Base factory whose subclasses decide which Player implementation gets created.
 */
package com.quavador.core;

public abstract class EngineFactory {

	public abstract Player createEngine();
}
