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
	 * The canonical class name is passed to setVersion, so getVersion returns the class name.
	 */
	private static String className = SpeechRequestParams.class.getCanonicalName();

	private int silenceTimeout;
	private int recordTimeout;
	private boolean vadEnabled;
	private boolean compressEnabled;
	private boolean echoEnabled;

	private boolean punctuationEnabled;
	private String requestId;
	private byte[] audioData;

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
		compressEnabled = false;
		punctuationEnabled = true;
		echoEnabled = true;
		netConfig = new ProviderParams();
		appConfig = new UserInfo();
		audioConfig = new AudioParams();
		echoConfig = new WavePreprocessParams();

		// The app id defaults to an empty string stored in the user info.
		setAppId("");
		setVersion(className);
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

	public final void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}

	public final void setExtraParams(JSONObject extraParams) {
		appConfig.setDeviceInfo(extraParams);
	}

	@Override
	public final String getVersion() {
		return version;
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
		JsonUtils.putAll(params, netConfig.toJson());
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
	public final void setRecordTimeout(int recordTimeout) {
		this.recordTimeout = recordTimeout;
	}

	public final void setSilenceTimeout(int silenceTimeout) {
		this.silenceTimeout = silenceTimeout;
	}

	/**
	 * Sets audio channels.
	 * 
	 * @param audioChannels
	 */
	public final void setAudioChannels(int audioChannels) {
		// The channel count is stored through setQuality, not a channel setter.
		audioConfig.setQuality(audioChannels);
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
	 * Despite its name, this stores its argument as the audio interval in milliseconds.
	 */
	public final void setAudioBits(int intervalMs)
	{
		audioConfig.setIntervalMs(intervalMs);
	}

	/**
	 * Sets audio format name.
	 * 
	 * @param formatName
	 */
	public final void setAudioFormatName(String formatName) {
		audioConfig.setAudioType(formatName);
	}

	/**
	 * Enable network log.
	 * 
	 * @param networkLogEnabled
	 */
	@Deprecated
	public final void setNetworkLogEnabled(boolean networkLogEnabled) {
		// Deprecated; the value is stored as the provider's volume flag.
		netConfig.setVolumeEnable(networkLogEnabled);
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
	 * Sets echo config name. Enabled only when echoEnabled is true.
	 * 
	 * @param echoConfigName
	 *            the new echo config name
	 */
	public final void setEchoConfigName(String echoConfigName) {
		echoConfig.setWavePath(echoConfigName);
	}

	/**
	 * @param needPunctuation
	 *            default true
	 */
	public final void setPunctuationEnabled(boolean needPunctuation) {
		this.punctuationEnabled = needPunctuation;
	}

	public final int getSilenceTimeout() {
		return silenceTimeout;
	}

	/**
	 * Sets audio format key.
	 */
	public final void setAudioFormatKey(String audioFormatKey) {
		// The format key is stored as the audio compress setting.
		audioConfig.setCompress(audioFormatKey);
	}

	/**
	 * Sets enable compress.
	 * @param isCompressEnabled whether to compress speech audio.
	 */
	public final void setCompressEnabled(boolean isCompressEnabled) {
		this.compressEnabled = isCompressEnabled;
	}

	public final String getRequestId() {
		return requestId;
	}

	/**
	 * Sets network url.
	 * 
	 * @param networkUrl
	 *            a valid URL to send speech
	 */
	public final void setNetworkUrl(String networkUrl) {
		// The URL is stored as the core provide type, and getNetworkName returns that same value.
		netConfig.setCoreProvideType(networkUrl);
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

	public final void setAppId(String appId) {
		appConfig.setUserId(appId);
	}

	/**
	 * Reads a global flag rather than this object's state: configured means the echo channel count
	 * is non-zero.
	 */
	public final boolean isConfigured() {
		return GlobalFlags.echoChannelCount != 0;
	}

	public final AISampleRate getSampleRate() {
		return audioConfig.getSampleRate();
	}

	/**
	 * Sets application key.
	 */
	public final void setAppKey(String appKey) {
		// The app key is stored as the device id in the user info.
		appConfig.setDeviceId(appKey);
	}

	/**
	 * Gets audio channels.<br/>
	 *
	 */
	public final int getAudioChannels() {
		// Returns the interval value written by setAudioBits, not the value given to
		// setAudioChannels.
		return audioConfig.getIntervalMs();
	}

	/**
	 * Gets network name.
	 * 
	*/
	public final String getNetworkName() {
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
	 * Gets application id.
	 *
	 */
	public final String getAppId() {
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
	 * Checks if punctuation is enabled.
	 */
	public final boolean isPunctuationEnabled() {
		return punctuationEnabled;
	}

	/**
	 * Checks if compression is enabled.
	 *
	 * @return true, if compression is enabled.
	 */
	public final boolean isCompressEnabled() {
		return compressEnabled;
	}

}
