/*
 * Wraps a local text-to-speech engine so callers can speak text and then either start recording or
 * leave voice control. The constructor builds and configures the engine at once. startSpeakContent
 * stores a record flag that the engine's completion callback reads later to pick what to do next.
 * onDestroySpeakEngine releases the engine, after which every other public method does nothing
 * because each one checks for null.
 */
package com.telnedex.quavador.quavador;

import android.content.Context;

import com.cyrolor.utils.Logcat;
import com.quavador.AIError;
import com.quavador.export.engines.AILocalTTSEngine;
import com.quavador.export.listeners.AITTSListener;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.SampleConstants;
import com.telnedex.quavador.quavador.util.Tools;

public class Speak {

	private AILocalTTSEngine mLocalEngine;

	/**
	 * Written by startSpeakContent and read in onCompletion, so only the flag from the latest
	 * speak call counts.
	 */
	private boolean mStartRecord = false;

	private Context mContext = null;

	// 模型文件
	static final String zipFileName = SampleConstants.tts_engine_file;

	private SpeakInterface mSpeakInterface = null;

	public Speak(Context context, SpeakInterface speakInterface) {
		mContext = context;
		mSpeakInterface = speakInterface;

		initLocalEngine(zipFileName);
	}

	/**
	 * Any existing engine is destroyed before a new instance replaces it, so calling this again
	 * does not leave two engines alive. The resource name passed in is the same model file name
	 * used as the first setResource argument.
	 */
	private void initLocalEngine(String resName) {
		if (mLocalEngine != null) {
			mLocalEngine.destory();
		}
		mLocalEngine = AILocalTTSEngine.createInstance();
		mLocalEngine.setResource(zipFileName, resName);
		mLocalEngine.setRealBack(true);
		mLocalEngine.setUseCahce(false, 20);
		// The listener is registered here, so onInit reports status 0 on success and any other
		// value on failure.
		mLocalEngine.init(mContext, new AILocalTTSListenerImpl(), AppKey.APPKEY,
				AppKey.SECRETKEY);
		mLocalEngine.setLeftMargin(25);
		mLocalEngine.setRightMargin(25);
		mLocalEngine.setSpeechRate(0.85f);
		// Rate and margins are applied after init, and rate can later be changed through
		// setSpeechRate.
		mLocalEngine.setDeviceId(Tools.getLocalMacAddress(mContext));
	}

	public void onDestroySpeakEngine() {
		if (mLocalEngine != null) {
			Logcat.d("release in LocalTTS");
			mLocalEngine.destory();
			// Clearing the field turns every later call into a no-op instead of a call on a
			// released engine.
			mLocalEngine = null;
		}
	}

	public void setSpeechRate(float speed) {
		if (mLocalEngine != null) {
			mLocalEngine.setSpeechRate(speed);
		}
	}

	public void stopSpeakContent() {
		Logcat.d("stopSpeakContent()");
		if (mLocalEngine != null) {
			mLocalEngine.stop();
		}
	}

	public void startSpeakContent(String text, boolean startRecord) {
		Logcat.d("startSpeakContent() content:" + text + " mLocalEngine:"
				+ mLocalEngine);
		// The flag is stored before the null check, so it changes even when the engine is already
		// released.
		mStartRecord = startRecord;
		if (mLocalEngine != null) {
			// Stopping first cuts off any utterance still playing, so only the new text is heard;
			// every utterance uses the fixed id "1024".
			mLocalEngine.stop();
			mLocalEngine.speak(text, "1024");
		}
	}

	/**
	 * TTS回调接口
	 */
	private class AILocalTTSListenerImpl implements AITTSListener {
		@Override
		public void onInit(int status) {
			Logcat.d("init finish state：" + status);
			Logcat.d("onInit");
			if (status == 0) {
				Logcat.d("初始化成功!");
			} else {
				Logcat.d("初始化失败!code:" + status);
			}
		}

		@Override
		public void onError(String utteranceId, AIError error) {
			// Errors are only logged; neither interface method is called, so no follow-up happens
			// after a failed utterance.
			Logcat.d("\nError:\n" + error.toString());
		}

		/**
		 * With mStartRecord false, voice control is quit. With it true, recording starts only when
		 * the view show state in CacheUtils is true. If that state is false, nothing happens.
		 */
		@Override
		public void onCompletion(String utteranceId) {
			Logcat.d("mStartRecord:" + mStartRecord);
			if (!mStartRecord) {
				if (mSpeakInterface != null) {
					mSpeakInterface.quitVoiceControl();
				}
			} else {
				if (mStartRecord && CacheUtils.getInstance().getViewShowState()) {
					if (mSpeakInterface != null) {
						mSpeakInterface.startRecord();
					}
				}
			}
		}

		@Override
		public void onProgress(int currentTime, int totalTime,
				boolean isRefTextTTSFinished) {

		}

		@Override
		public void onReady(String utteranceId) {

		}
	}

	/**
	 * Receives the two outcomes chosen in onCompletion once speech ends.
	 */
	public interface SpeakInterface {
		public void startRecord();

		public void quitVoiceControl();
	}
}
