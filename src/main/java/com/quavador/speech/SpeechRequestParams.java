package com.quavador.speech;

import com.quavador.AISampleRate;
import com.quavador.GlobalFlags;
import com.quavador.JsonUtils;
import com.quavador.params.AudioParams;
import com.quavador.params.CoreParams;
import com.quavador.params.ProviderParams;
import com.quavador.params.UserInfo;
import com.quavador.params.WavePreprocessParams;

import org.json.JSONObject;

/**
 * The type of Speech request parameters.
 * 
 */
public class SpeechRequestParams extends CoreParams implements Cloneable {
	/**
	 * The canonical class name is passed to setName, so getName returns the class name.
	 */
	private static String className = SpeechRequestParams.class.getCanonicalName();

	private int silenceTimeout;
	private int recordTimeout;
	private boolean vadEnabled;
	private boolean useCustomFeed;
	private boolean echoEnabled;

	private boolean simulateSpeed;
	private String requestId;
	private byte[] audioData;
	/**
	 * True for a session with audio (microphone or fed); false for a text-only request, which
	 * SpeechEngine2 starts and stops at once.
	 */
	private boolean online = true;
	/**
	 * True to end the session at the end of speech, or, for a wakeup, at the wakeup.
	 */
	private boolean stopOnVadEnd = true;
	/**
	 * True to play the audio given to setData in place of the microphone.
	 */
	private boolean pcmFeederEnabled = false;

	private ProviderParams netConfig;
	private UserInfo appConfig;
	private AudioParams audioConfig;
	private WavePreprocessParams echoConfig;

	public SpeechRequestParams() {
		// Defaults: recordTimeout 60 and silenceTimeout 5000; the units are not shown, but the
		// values differ by about a factor of 1000.
		recordTimeout = 60;
		silenceTimeout = 5000;
		vadEnabled = false;
		useCustomFeed = false;
		simulateSpeed = true;
		echoEnabled = true;
		netConfig = new ProviderParams();
		appConfig = new UserInfo();
		audioConfig = new AudioParams();
		echoConfig = new WavePreprocessParams();

		// The user id defaults to an empty string stored in the user info.
		setUserId("");
		setName(className);
	}

	/**
	 * Sets the sample rate.
	 *
	 * @param sampleRate
	 *            the new sample rate
	 */
	public void setSampleRate(AISampleRate sampleRate) {
		audioConfig.setSampleRate(sampleRate);
	}

	public final void setData(byte[] audioData) {
		this.audioData = audioData;
	}

	public final void setDeviceInfo(JSONObject extraParams) {
		appConfig.setDeviceInfo(extraParams);
	}

	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Shallow clone: the nested config objects and audioData array are shared with the copy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public JSONObject getParams() {
		JSONObject params = new JSONObject();
		JsonUtils.putAll(params, netConfig.toMap());
		// The audio and echo sections appear in the output only while echo is enabled.
		if (echoEnabled) {
			JsonUtils.putSafely(params, "audio", audioConfig.getParams());
			JsonUtils.putSafely(params, "echo", echoConfig.toJson());
		}
		JsonUtils.putSafely(params, "app", appConfig.getFields());
		// The inherited params object is nested under "request"; netConfig fields are merged into
		// the top level.
		JsonUtils.putSafely(params, "request", this.params);
		return params;
	}

	public String getAudioFormat() {
		return audioConfig.getAudioType();
	}

	/**
	 * Sets record timeout.
	 * 
	 * @param recordTimeout
	 */
	public final void setMaxSpeechTimeS(int recordTimeout) {
		this.recordTimeout = recordTimeout;
	}

	public final void setNoSpeechTimeOut(int silenceTimeout) {
		this.silenceTimeout = silenceTimeout;
	}

	/**
	 * Sets audio quality.
	 * 
	 * @param quality
	 */
	public final void setQuality(int quality) {
		audioConfig.setQuality(quality);
	}

	/**
	 * setNetwork
	 * 
	 * @param networkEnabled
	 */
	public final void setNetworkEnabled(boolean networkEnabled) {
		// The network flag is stored as the provider's VAD flag; isNetworkEnabled reads it back
		// the same way.
		netConfig.setVadEnable(networkEnabled);
	}

	/**
	 * Stores its argument as the audio interval in milliseconds.
	 */
	public final void setInterval(int intervalMs)
	{
		audioConfig.setIntervalMs(intervalMs);
	}

	/**
	 * Sets the audio type (e.g. "wav") that getAudioFormat returns.
	 */
	public final void setAudioFormat(String formatName) {
		audioConfig.setAudioType(formatName);
	}

	/**
	 * Sets the provider's volume flag, sent as volumeEnable (1 or 0) by getParams.
	 */
	public final void setVolEnable(boolean volEnable) {
		netConfig.setVolumeEnable(volEnable);
	}

	/**
	 * Sets request id to identify a request.
	 * 
	 * @param requestId
	 *            the new request id
	 */
	public final void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Sets VAD.
	 * @param vadEnabled
	 *            true means using vad during recording
	 */
	public final void setVadEnabled(boolean vadEnabled) {
		this.vadEnabled = vadEnabled;
	}

	/**
	 * Gets record timeout.
	 * @return
	 */
	public final int getRecordTimeout() {
		return recordTimeout;
	}

	/**
	 * Sets the echo wave path; getParams sends it only while echo is enabled.
	 */
	public final void setEchoWavePath(String wavePath) {
		echoConfig.setWavePath(wavePath);
	}

	/**
	 * True (the default) to have PcmFeeder feed the audio given to setData at real-time pace.
	 */
	public final void setSimulateSpeed(boolean simulateSpeed) {
		this.simulateSpeed = simulateSpeed;
	}

	public final int getSilenceTimeout() {
		return silenceTimeout;
	}

	/**
	 * Sets audio encoding.
	 */
	public final void setAudioEncoding(String encoding) {
		// The encoding is stored as the audio compress setting.
		audioConfig.setCompress(encoding);
	}

	/**
	 * Sets custom feed.
	 * @param useCustomFeed true to take the audio from feed() instead of the microphone.
	 */
	public final void setUseCustomFeed(boolean useCustomFeed) {
		this.useCustomFeed = useCustomFeed;
	}

	public final String getRequestId() {
		return requestId;
	}

	/**
	 * Sets core provide type.
	 * 
	 * @param coreProvideType
	 *            "native" for a local engine or "cloud"
	 */
	public final void setCoreProvideType(String coreProvideType) {
		netConfig.setCoreProvideType(coreProvideType);
	}

	/**
	 * Sets enable echo.
	 *
	 * @param echoEnabled true means to use echo cancellation.
	 *
	 */
	public final void setEchoEnabled(boolean echoEnabled) {
		this.echoEnabled = echoEnabled;
	}

	public final void setUserId(String userId) {
		appConfig.setUserId(userId);
	}

	/**
	 * Reads a global flag rather than this object's state: true when the echo channel count is
	 * non-zero.
	 */
	public final boolean hasEchoChannels() {
		return GlobalFlags.echoChannelCount != 0;
	}

	public final AISampleRate getSampleRate() {
		return audioConfig.getSampleRate();
	}

	/**
	 * Sets device id.
	 */
	public final void setDeviceId(String deviceId) {
		// Stored as the device id in the user info.
		appConfig.setDeviceId(deviceId);
	}

	/**
	 * Gets the audio interval in milliseconds set by setInterval.<br/>
	 *
	 */
	public final int getInterval() {
		return audioConfig.getIntervalMs();
	}

	/**
	 * Gets core provide type.
	 * 
	*/
	public final String getCoreProvideType() {
		return netConfig.getCoreProvideType();
	}

	/**
	 * Gets a value of whether network is enabled.
	 *
	 */
	public final boolean isNetworkEnabled() {
		return netConfig.isVadEnable();
	}

	/**
	 * Gets user id.
	 *
	 */
	public final String getUserId() {
		return appConfig.getUserId();
	}

	public final byte[] getAudioData() {
		return this.audioData;
	}

	@Override
	public String toString() {
		return getParams().toString();
	}

	/**
	 * Gets a value of whether vad is enabled.
	 */
	public final boolean isVadEnabled() {
		return vadEnabled;
	}

	/**
	 * Checks if the audio given to setData is fed at real-time pace.
	 */
	public final boolean isSimulateSpeed() {
		return simulateSpeed;
	}

	public final void setRecording(boolean recording) {
		this.online = recording;
	}

	public final boolean isOnline() {
		return online;
	}

	public final void setStopOnWakeupSuccess(boolean stop) {
		this.stopOnVadEnd = stop;
	}

	public final boolean isStopOnVadEnd() {
		return stopOnVadEnd;
	}

	public final void setUseMock(boolean useMock) {
		this.pcmFeederEnabled = useMock;
	}

	public final boolean isPcmFeederEnabled() {
		return pcmFeederEnabled;
	}

	/**
	 * True when the audio comes from feed() instead of the microphone (setUseCustomFeed).
	 */
	public final boolean isUseCustomFeed() {
		return useCustomFeed;
	}

}
