package com.quavador.core;

import android.content.Context;

import com.quavador.audio.EventListener;

/**
 * Plays an audio file or queued audio, with volume, speed, looping, callbacks and an output stream.
 */
public interface Player {
	void setSource(String path);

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

	void setOutput(Context context, int streamType, int sampleRate);
}
