package com.quavador.core;

import android.content.Context;

import com.quavador.audio.EventListener;

/**
 * Playback engine driven by text, with volume, speed, looping, callbacks and an optional window.
 */
public interface Player {
	void setSource(String text);

	void setEventListener(EventListener listener);

	void setLooping(boolean looping);

	void start();

	void setVolume(float left, float right);

	void setSpeed(int speed);

	void pause();

	void stop();

	void release();

	void setCallback(PlayCallback callback);

	long getDuration();

	void setWindow(Context context, int type, int handle);
}
