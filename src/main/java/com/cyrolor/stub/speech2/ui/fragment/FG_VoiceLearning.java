/*
 * Runs one step of voice calibration. It shows a phrase, collects microphone volume samples while
 * the user speaks, and on a recognition result checks the spoken text against the phrase and
 * nudges the mic gain. setMicCount picks the gain range, and one-mic values apply until it is
 * called. loadData sets the phrase, and each attempt runs onStartSpeack, then onMicVolume per
 * sample, onStopSpeack and onResult. onResult hands the outcome to LearnResultView, whose finish
 * callback reports success with the page index, or failure, to the FGVoiceLearningInterface host;
 * the chosen gain is clamped near the default and saved through SystemInfoUtils.
 */
package com.cyrolor.stub.speech2.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrolor.fragment.BaseFragment;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.ui.view.LearnResultView;
import com.cyrolor.stub.speech2.ui.view.WaveformView;
import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.quavador.util.SystemInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class FG_VoiceLearning extends BaseFragment<String> {
	public interface FGVoiceLearningInterface {
		public void onLearnFinish(int index);
		public void onLearnFail();
	}
	
	/**
	 * Default gain per mic count; the learned gain may move at most GAIN_STEP either side of the
	 * chosen default.
	 */
	private static final int TWO_MIC_DEFAULT_GAIN = 50;
	private static final int ONE_MIC_DEFAULT_GAIN = 35;
	private TextView mVoiceLearningTv = null;
	private TextView mPromptTv = null;
	private WaveformView mWaveformView = null;
	private LearnResultView mLearnResultView = null;
	private LinearLayout mVoiceLearningLayout = null;
	
	private int DEFAULT_GAIN = ONE_MIC_DEFAULT_GAIN;
	private static final int GAIN_STEP = 3;
	/**
	 * These bounds start from the one-mic default, so 35 gives 32..38, and setMicCount recomputes
	 * them.
	 */
	private int MAX_GAIN = DEFAULT_GAIN + GAIN_STEP;
	private int MIN_GAIN = DEFAULT_GAIN - GAIN_STEP;
	
	/**
	 * Target volume band: onResult moves the gain until the quietest sample falls below
	 * DEFAULT_MIN and the loudest rises above DEFAULT_MAX.
	 */
	private static final float DEFAULT_MAX = 10;
	private static final float DEFAULT_MIN = 1;
	
	/**
	 * Starts at the default gain of the mic count (setMicCount).
	 */
	private int mCurGain=DEFAULT_GAIN;
	/**
	 * True only between onStartSpeack and onStopSpeack, and samples are kept only while it is set.
	 */
	private boolean mIsVoiceLearning=false;
	
	
	
	private FGVoiceLearningInterface mVoiceLearningInterface=null;
	public void setVoiceLearningInterface(FGVoiceLearningInterface callback) {
		mVoiceLearningInterface = callback;
	}
	
	/**
	 * Phrase the user must say, set by loadData; parseResultJson takes its first three characters,
	 * so it must be at least three long before onResult.
	 */
	private String mVoiceTextData = "";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_voice_learning;
	}

	/**
	 * Volume samples of the current attempt, at most 1024, cleared by onStartSpeack and sorted in
	 * place by onResult.
	 */
	private ArrayList<Float> mVolumes = new ArrayList<>();
	@Override
	protected void onCreateView(View rootView, Bundle savedInstanceState) {
		mVoiceLearningTv = (TextView) rootView.findViewById(R.id.tv_voice_learning);
		mPromptTv = (TextView) rootView.findViewById(R.id.tv_voice_prompt);
		mWaveformView = (WaveformView) rootView.findViewById(R.id.voice_waveform_view);
		mWaveformView.setFrequency(4);
		mLearnResultView = (LearnResultView) rootView.findViewById(R.id.voice_learning_result_view);
		mVoiceLearningLayout=(LinearLayout) rootView.findViewById(R.id.learning_prompt_layout);
		
		mLearnResultView.setLearnResultInterface(new LearnResultView.LearnResultInterface() {
			@Override
			public void onDrawFinish(boolean isSuccess) {
				// With no host set the finish is ignored and the views stay as they are; a failure
				// swaps the waveform back in for another try.
				if(mVoiceLearningInterface == null) {
					return;
				}
					
				if(isSuccess) {
					mVoiceLearningInterface.onLearnFinish(getPager());
				} else {
					mWaveformView.setVisibility(View.VISIBLE);
					mLearnResultView.setVisibility(View.GONE);
					mVoiceLearningInterface.onLearnFail();
				}
			}
		});
	}
	
	public void setMicCount(int nMicCount) {
		// Any count other than 0 uses the two-mic default of 50; the range and current gain are
		// reset too, so call this before learning starts.
		if(nMicCount==0) {
			DEFAULT_GAIN = ONE_MIC_DEFAULT_GAIN;
		} else {
			DEFAULT_GAIN = TWO_MIC_DEFAULT_GAIN;
		}
		
		MAX_GAIN = DEFAULT_GAIN + GAIN_STEP;
		MIN_GAIN = DEFAULT_GAIN - GAIN_STEP;
		mCurGain = DEFAULT_GAIN;
	}

	public void onStartSpeack() {
		mLearnResultView.reset();
		mVolumes.clear();
		mIsVoiceLearning=true;
	}

	public void onStopSpeack() {
		mIsVoiceLearning=false;
		// Fewer than 10 samples means the press was too short; the toast is shown only while the
		// fragment is attached.
		if(mVolumes.size()<10 && isAdded()) {
			showToast(R.string.speak_time_short);
		}
	}
	
	public void onMicVolume(float fVolume) {
		Logcat.d("mIsVoiceLearning:"+mIsVoiceLearning+" fVolume:"+fVolume);
		// Samples beyond 1024 are dropped, but the waveform still receives every value.
		if(mIsVoiceLearning && mVolumes.size()<1024) {
			mVolumes.add(fVolume);
		}
		
		if(mWaveformView != null) {
			mWaveformView.setMicVolume(fVolume);
		}
	}
	
	public void startDrawWave() {
		mVoiceLearningLayout.setVisibility(View.GONE);
		mWaveformView.setVisibility(View.VISIBLE);
		mWaveformView.startDrawWave();
	}

	public void onResult(String text) {
		boolean isLearnSuccess = parseResultJson(text);
		Logcat.d("text:"+text);
		// An unmatched phrase or no samples at all draws the cross and leaves the gain untouched.
		if(!isLearnSuccess || mVolumes.size()==0) {
			mWaveformView.setVisibility(View.GONE);
			mLearnResultView.setVisibility(View.VISIBLE);
			mLearnResultView.startDrawError();
			return;
		}

		// Ascending order, so the first and last entries are the quietest and loudest samples.
		Collections.sort(mVolumes, new Comparator<Float>() {
			@Override
			public int compare(Float lhs, Float rhs) {
				return lhs.compareTo(rhs);
			}
		});
		
		float min = mVolumes.get(0);
		float max = mVolumes.get(mVolumes.size()-1);
		int nOffGain = 0;
		Logcat.d("max:"+max+" min:"+min);
		// A wide enough range (min below 1 and max above 10) keeps the gain. Too-loud input lowers
		// it by the truncated gap: min 3.5 gives (int)-2.5 = -2, at least -1 and at most -5.
		// Too-quiet input raises it: max 6.2 gives 3, at least 1 and at most 5. When both min > 1
		// and max < 10, the lowering branch wins.
		if(!(min < DEFAULT_MIN && max > DEFAULT_MAX)) {
			if(min>DEFAULT_MIN) {
				nOffGain = (int) (DEFAULT_MIN - min);
				if(nOffGain==0) {
					nOffGain = -1;
				} else if(nOffGain<-5) {
					nOffGain = -5;
				}
			} else if(max < DEFAULT_MAX) {
				nOffGain = (int) (DEFAULT_MAX - max);
				if(nOffGain==0) {
					nOffGain=1;
				} else if(nOffGain>5) {
					nOffGain = 5;
				}
			}
		}
		// setMicGain clamps first, so the saved value is the clamped one: one mic at 35 with
		// offset -5 ends at 32, not 30.
		setMicGain(mCurGain+nOffGain);
		Logcat.d("mCurGain:"+mCurGain);
		SystemInfoUtils.saveGain(mCurGain, getContext());
		
		mWaveformView.setVisibility(View.GONE);
		mLearnResultView.setVisibility(View.VISIBLE);
		mLearnResultView.startDrawRight();
	}
	
	private boolean parseResultJson(String result) {
		Logcat.d("result:"+result);
		try {
			JSONObject datasJsonObject = new JSONObject(result);
			if (datasJsonObject.has("result")) {
				JSONObject resultJsonObject = (JSONObject) datasJsonObject.get("result");
				String rec = getJsonValueString(resultJsonObject, "rec");
				String input = getJsonValueString(resultJsonObject, "input");
				// An empty input field falls back to rec, and missing keys give empty strings.
				if(TextUtils.isEmpty(input)) {
					input = rec;
				}
				
				input = input.replace(" ", "");
				// Spaces are stripped, then only the phrase's first three characters must match as
				// a prefix; unparsable JSON ends in false.
				return input.startsWith(mVoiceTextData.substring(0, 3));
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	private String getJsonValueString(JSONObject jsonObject, String key) throws JSONException {
		if(jsonObject == null) {
			return "";
		} else if(jsonObject.has(key)) {
			return jsonObject.getString(key);
		} else {
			return "";
		}
	}
	

	@Override
	protected void loadData(String data) {
		mVoiceTextData = data;
		mVoiceLearningTv.setText(data);
		// The prompt number is the page index plus one; the first page shows the instruction
		// layout instead of the waveform until startDrawWave swaps them.
		mPromptTv.setText((getPager()+1)+". "+getString(R.string.please_speack_prompt));
		if(getPager() == 0) {
			mWaveformView.setVisibility(View.GONE);
			mVoiceLearningLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Limits the gain to MIN_GAIN..MAX_GAIN before applying it and storing it as mCurGain.
	 */
	private void setMicGain(int nGain) {
		if(nGain > MAX_GAIN) {
			nGain = MAX_GAIN;
		} else if(nGain < MIN_GAIN) {
			nGain = MIN_GAIN;
		}
		
		SystemInfoUtils.setMicGain(nGain);
		mCurGain=nGain;
	}
}
