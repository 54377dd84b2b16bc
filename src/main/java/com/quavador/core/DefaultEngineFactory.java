/*
 * Supplies a DefaultEngine as the Player returned by the factory method.
 */
package com.quavador.core;

public final class DefaultEngineFactory extends EngineFactory {

	@Override
	public final Player createEngine() {
		return new DefaultEngine();
	}
}
