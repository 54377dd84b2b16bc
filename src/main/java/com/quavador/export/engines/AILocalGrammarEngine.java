/*
 * Compiles an EBNF grammar offline with a SpeechEngine2 and reports the output file through a
 * listener. init registers the grammar resource file, sets its native path and installs a bridge.
 * If no output path was set, it defaults the path to OUTPUT_NAME in the resource directory. update
 * then starts the engine with the grammar params. The bridge forwards only init and error events,
 * and for JSON results passes recordId and result.outputPath to onUpdateCompleted.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.common.LogConfig;
import com.quavador.common.Util;
import com.quavador.config.GramConfig;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.params.GrammarParams;
import com.quavador.speech.SpeechEngine2;
import com.quavador.speech.SpeechListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线语法更新引擎
 */
public class AILocalGrammarEngine {
	private EngineConfig engineConfig;
	/**
	 * Grammar resource file name; init logs an error if it is empty.
	 */
	private String resFileName;
	private GrammarParams grammarParams;
	private GramConfig grammarConfig;
	private SpeechEngine2 speechEngine;
	private String dbable;

	private AILocalGrammarEngine() {
		engineConfig = new EngineConfig(null,false);
		engineConfig.setUserData("localgram");
		grammarConfig = new GramConfig();
		grammarParams = new GrammarParams();
		speechEngine = new SpeechEngine2();
	}

	public final static String TAG = AILocalGrammarEngine.class.getName();
	/**
	 * Output file name that init uses when no output path was set first.
	 */
	public final static String OUTPUT_NAME = "local.net.bin";

	public static AILocalGrammarEngine createInstance() {
		return new AILocalGrammarEngine();
    }

    @Deprecated
    public static AILocalGrammarEngine getInstance() {
        return new AILocalGrammarEngine();
    }


	/**
	 * Speech and audio events are ignored; only init, error and JSON results reach the listener.
	 */
	final class GrammarCallbackBridge implements SpeechListener {
		private AILocalGrammarListener listener;

		public GrammarCallbackBridge(AILocalGrammarListener listener) {
			this.listener = listener;
		}

		@Override
		public final void onBeginningOfSpeech() {
		}

		@Override
		public final void onRmsChanged(float rmsdB) {
		}

		@Override
		public final void onBufferReceived(byte[] buffer) {
		}

		@Override
		public final void onEndOfSpeech() {
		}

		@Override
		public final void onError(AIError error) {
			if (listener != null) {
				listener.onError(error);
			}
		}

		@Override
		public final void onInit(int status) {
			if (listener != null) {
				listener.onInit(status);
			}
		}

		@Override
		public final void onReadyForSpeech() {
		}

		@Override
		public final void onResults(AIResult result) {
			// Results of any type other than JSON are dropped without notice.
			if (result == null) return;
		    if(result.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON){
		            String retStr = result.getResultObject().toString();

		            try {
		                JSONObject json = new JSONObject(retStr);
		                // optString gives an empty string when recordId is absent.
		                String recordId = json.optString("recordId");
		                // If the result object is missing, getJSONObject throws JSONException, and
		                // no completion is reported.
		                JSONObject resultObj = json.getJSONObject("result");
		                if (resultObj != null) {
		                    // An absent outputPath is reported as an empty string.
		                    String outputPath = resultObj.optString("outputPath");
		                    if (listener != null) {
		                       listener.onUpdateCompleted(recordId, outputPath);
		                    }
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		    }
		}

		@Override
		public final void onRecorderReleased() {
		}
	}

	public void cancel() {
		if (speechEngine != null) {
			speechEngine.cancel();
		}
	}

	public void destroy() {
		if (speechEngine != null) {
			speechEngine.release();
		}
	}

	/**
	 * Returns the explicitly set path, or the default path once init has run.
	 */
	public String getOutPutFilePath() {
		return grammarParams.getOutputPath();
	}

	public void init(Context context, AILocalGrammarListener listener, String appKey, String secretKey) {
		engineConfig.setContext(context);
		engineConfig.setAppKey(appKey);
		engineConfig.setSecretKey(secretKey);
		engineConfig.enableProfiling(dbable);
		String[] iplist = null;

		// Without a name only an error is logged, and the resource list passed on is null.
		if (!TextUtils.isEmpty(resFileName))
        {
            iplist = new String[]{resFileName};
        } else {
            LogConfig.error("QuavaDor Error", "ebnfc file name not set!");
        }
		engineConfig.setResourceList(iplist);
		grammarConfig.setResBinPath(Util.getResourceDir(context)+File.separator+resFileName);
		engineConfig.setNativeOptions(grammarConfig);
		speechEngine.initEngine(new GrammarCallbackBridge(listener),engineConfig);
		// The default is applied after initEngine and only when the path is empty, so a path set
		// before init is kept. setOutputPath after init still overrides it.
		if (TextUtils.isEmpty(grammarParams.getOutputPath()))
        {
            grammarParams.setOutputPath(Util.getResourceDir(context) + File.separator + OUTPUT_NAME);
        }
	}

	public void setDBable(String dbable) {
		this.dbable = dbable;
	}

	/**
	 * set the device id
	 *
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		grammarParams.setDeviceId(deviceId);
	}


	/**
	 * 设置识别引擎的ebnf语法
	 * @param ebnf  语法内容
	 */
	public void setEbnf(String ebnf) {
		grammarParams.setEbnf(ebnf);
	}


	/**
	 * 设置lua资源名称
	 *
	 * @param luaResName lua的资源名称
	 */
	public void setLuaResName(String luaResName) {
		engineConfig.setLuaName(luaResName);
	}

	/**
	 * 设置语法更新的文件输出路径
	 *
	 * @param outputPath 输出路径
	 */
	public void setOutputPath(String outputPath) {
		grammarParams.setOutputPath(outputPath);
	}

	/**
	 * 设置语法资源文件名
	 *
	 * @param resFileName 资源文件名
	 */
	public void setResFileName(String resFileName) {
		this.resFileName = resFileName;
	}

	public void setUseIndividualThread(boolean isInd) {
		engineConfig.setVerbose(isInd);
	}

	public void setUserId(String id) {
		grammarParams.setUserId(id);
	}

	/**
	 * 开始更新语法
	 */
	public void update() {
		if (speechEngine != null) {
			// Sends the params with the EBNF and output path set so far; the outcome arrives
			// through the bridge's onResults.
			speechEngine.start(grammarParams);
		}
	}

}
