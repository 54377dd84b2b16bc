/*
 * Runs the speech settings screen: on creation it makes sure Wi-Fi is on, starts two local
 * services, builds the avatar picker, restores the wake-up and voice checkboxes, then begins
 * engine authorization through startVoice. Authorization takes the cached serial or fetches one
 * with RegisterApi, runs mEngine.init on a worker thread, and then on the UI thread either opens
 * voice learning or falls back to startDoAuth. Checkbox changes are gated by authorization and
 * mIsStartActivity. A start-voice toggle is deferred one second by mDelayStartVoiceServer, which
 * sends "open_voice" or "close_voice" to QuavadorService, while mDelayHideDialogTimer clears the
 * loading dialog once the voice engine is ready or a close was sent.
 */
package com.cyrolor.stub.speech2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrolor.AndroidTimer;
import com.cyrolor.AppManager;
import com.cyrolor.activity.BaseActivity;
import com.cyrolor.network.http.HttpRequest;
import com.cyrolor.stub.speech2.network.api.RegisterApi;
import com.cyrolor.stub.speech2.network.bean.ResVoiceCode;
import com.cyrolor.stub.speech2.ui.view.VoiceHeadImageView;
import com.cyrolor.utils.Logcat;
import com.quavador.speech.AIAuthEngine;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.HeadSelectionUtils;
import com.telnedex.quavador.quavador.util.NameUtils;
import com.telnedex.quavador.quavador.util.NetworkUtil;
import com.telnedex.quavador.service.QuavadorService;

public class ACT_Settings extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox mStartWakeUpCheckbox = null;
	private CheckBox mStartVoiceCheckbox = null;
	/**
	 * Started with 1000 after an open or close request; its callback stops it and hides the
	 * loading dialog only when ManageQuavador reports init or mIsCloseServer is set.
	 */
	private AndroidTimer mDelayHideDialogTimer = null;
	private LinearLayout mViewSelectionLayout = null;
	private HorizontalScrollView mHeadSelectionScrollView = null;
	private VoiceHeadImageView mVoiceHeadImageView = null;
	private AIAuthEngine mEngine;
	
	/**
	 * True from the moment voice learning is launched until the next onResume; while true,
	 * onCheckedChanged unchecks the box and ignores the change.
	 */
	private boolean mIsStartActivity = false;
	/**
	 * Set by closeVoice and cleared by doVoiceServer, so after a close the hide-dialog timer can
	 * finish even though the engine never reaches its init state.
	 */
	private boolean mIsCloseServer = false;
	private AndroidTimer mDelayStartVoiceServer = null;
	private TextView mWakeUpTextView = null;

	@Override
	protected int getLayoutId() {
		// Landscape layout is the default; it is kept if reading the display metrics throws.
		int resid = R.layout.activity_settings;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			// Width smaller than height picks the portrait layout; otherwise the window goes
			// fullscreen instead.
			if(widthPixels < heightPixels){
				// portrait layout
				resid = R.layout.activity_settings_shuping;
			}else{
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
			}
		} catch (Exception e) {
		}
		return resid;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		// Wi-Fi is switched on whenever it is not connected, because the serial may have to be
		// fetched over the network in startVoice.
		if(!NetworkUtil.isWifiConnected(this)){
			NetworkUtil.setWifiEnabled(true, this);
		}
		startService(new Intent(this, LocalService.class));
		startService(new Intent(this, RemoteService.class));
		mVoiceHeadImageView = (VoiceHeadImageView) findViewById(R.id.iv_head_selection);
		mStartWakeUpCheckbox = (CheckBox) findViewById(R.id.start_voice_wakeup_button);
		mStartVoiceCheckbox = (CheckBox) findViewById(R.id.start_voice_button);
		mViewSelectionLayout = (LinearLayout) findViewById(R.id.head_selection_layout);
		mHeadSelectionScrollView =(HorizontalScrollView) findViewById(R.id.iv_head_selection_scroolview);

		mWakeUpTextView = (TextView) findViewById(R.id.tv_wakeup_name);
		mWakeUpTextView.setText(getString(R.string.voice_prompt) + NameUtils.getInstance().getWakeUpName() + getString(R.string.hello));
		mVoiceHeadImageView.setOnClickListener(this);
		findViewById(R.id.quit_button).setOnClickListener(this);
		findViewById(R.id.voice_learning_button).setOnClickListener(this);
		
		// Names are indexed by the same i as the head images, so this array needs at least as many
		// entries as getHeads() or namelist[i] throws ArrayIndexOutOfBoundsException.
		String [] namelist = getResources().getStringArray(R.array.head_name_list);
		for(int i = 0; i < HeadSelectionUtils.getInstance().getHeads().length ; i++){
			View head = LayoutInflater.from(this).inflate(R.layout.head_layout, null);
			VoiceHeadImageView headIcon=(VoiceHeadImageView) head.findViewById(R.id.head_icon);
			headIcon.setHead(HeadSelectionUtils.getInstance().getHeads()[i]);
			headIcon.setOnClickListener(this);
			// The index stored as the tag is read back in onClick to select the head.
			headIcon.setTag(i);
			
			TextView headName=(TextView) head.findViewById(R.id.head_name);
			headName.setText(namelist[i]);
			mViewSelectionLayout.addView(head);
		}

		// Saved states are applied before the listeners are attached, so restoring them does not
		// trigger onCheckedChanged.
		mStartWakeUpCheckbox.setChecked(CacheUtils.getInstance().getWakeUpState());
		mStartVoiceCheckbox.setChecked(CacheUtils.getInstance().getStartState(this));
		mStartWakeUpCheckbox.setOnCheckedChangeListener(this);
		mStartVoiceCheckbox.setOnCheckedChangeListener(this);
		
		// mEngine must be set before startVoice, because the authorization thread and the later UI
		// callbacks read it.
		mEngine = AIAuthEngine.getInstance(getApplicationContext());
		mDelayHideDialogTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				// Checked on each timeout; the dialog stays up until the engine reports init or a
				// close was requested.
				if(ManageQuavador.getInstance().getIsInitState() || mIsCloseServer){
					mDelayHideDialogTimer.stop();
					ACT_Settings.this.hideLoadingDialog();
				}
			}
		});
		startVoice();
		// Runs before the asynchronous authorization result arrives, so it does not undo a later
		// launch of voice learning.
		mIsStartActivity = false;
		
		// The checkbox is read when the timer fires, not when it was toggled, so the service gets
		// whichever state the box shows one second later.
		mDelayStartVoiceServer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				mDelayStartVoiceServer.stop();
				if(mStartVoiceCheckbox.isChecked()){
					doVoiceServer();
				}else{
					closeVoice();
				}
			}
		});
		
		registerHomeKeyReceiver();
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system when, for example, the Home key is
	 * pressed, and the screen then finishes itself.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				AppManager.getAppManager().finishActivity(ACT_Settings.this);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_button:
			AppManager.getAppManager().finishActivity(this);
			break;
		// Tapping the current head swaps it for the scrollable list of heads to choose from.
		case R.id.iv_head_selection:
				mHeadSelectionScrollView.setVisibility(View.VISIBLE);
				mVoiceHeadImageView.setVisibility(View.GONE);			
			break;
		case R.id.voice_learning_button:
			startVoiceLearning();
			break;
		// Head icons from the picker land here; the tag index is bounds-checked, saved as the
		// current head, shown in the header and announced by broadcast before the picker is hidden
		// again.
		default:
			if(v instanceof VoiceHeadImageView){
				int id = (Integer) v.getTag();
				if(id < HeadSelectionUtils.getInstance().getHeads().length && id >= 0){
					HeadSelectionUtils.getInstance().setCurHeadIndex(id);
					mVoiceHeadImageView.setHead(HeadSelectionUtils.getInstance().getHeads()[id]);
					sendBroadcast(new Intent("com.speech.action.head.change"));
					mHeadSelectionScrollView.setVisibility(View.GONE);
					mVoiceHeadImageView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
	
	/**
	 * A cached serial skips the network; an empty one first requests a serial from RegisterApi.
	 */
	private void startVoice(){
		showLoadingDialog(R.string.tip_authorizing_successed, true);
		String sn = CacheUtils.getInstance().getCn(this);
		if(TextUtils.isEmpty(sn)){
			showLoadingDialog(R.string.detection_network, true);
			RegisterApi.getVoiceRegisterCode(this, new HttpRequest.HttpRequestCallback<ResVoiceCode>(new ResVoiceCode()){
				@Override
				public void onSuccess(ResVoiceCode data) {
					// Only code 200 with a response body passes its serial on; any other code is
					// shown in a toast after the server error text.
					if(data != null && 200 == data.getCode()){
						setVoiceCode(data.getSn());
					}else if(data != null){
						showToast(getString(R.string.server_error) + data.getCode());
					}else{
						showToast(R.string.server_error);
					}
				}

				@Override
				public void onFailure(HttpRequest.HttpError error) {
					hideLoadingDialog();
					if(error != null){
						Logcat.d("error:" + error.getCode() + " " + error.getMsg());
					}
					showNetworkErrorDialog();
				}
				
			});
		}else{
			setVoiceCode(sn);
		}
	}
	
	private void showNetworkErrorDialog(){
        String tips = getString(R.string.tip_authorization_failure);
        showToast(tips);
	}

	/**
	 * mEngine.init may block, so it runs on a new thread and the result is handled back on the UI
	 * thread.
	 */
	private void setVoiceCode(final String sn){
		if(TextUtils.isEmpty(sn)){
			hideLoadingDialog();
			showToast(R.string.cn_error);
		}else{
			new Thread(new Runnable() {
				public void run() {
					try {
						mEngine.init("YOUR_APP_KEY",
								"YOUR_SECRET_KEY",
								sn);
						// The serial is cached only if init did not throw, so the next start
						// reuses a serial the engine accepted.
						CacheUtils.getInstance().saveCn(sn, ACT_Settings.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ACT_Settings.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// isAuthed is checked even when init threw; an unauthorized engine
							// falls through to startDoAuth.
							if (mEngine.isAuthed()) {
								hideLoadingDialog();
								if(!CacheUtils.getInstance().isVoiceLearning()) {
									startVoiceLearning();
								}
							} else {
								startDoAuth();
							}
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Clears mIsCloseServer so the hide-dialog timer waits for the engine init state before
	 * removing the dialog.
	 */
	private void doVoiceServer(){
		mIsCloseServer = false;
		Intent intent=new Intent(this, QuavadorService.class);
		intent.putExtra("action", "open_voice");
		startService(intent);
		mDelayHideDialogTimer.start(1000);
	}

	/**
	 * Reached from the learning button and after authorization whenever isVoiceLearning() returns
	 * false.
	 */
	private void startVoiceLearning(){
		if(!mEngine.isAuthed()) {
			showToast(R.string.tip_authorizing_successed);
		}else {	
			// The voice service is closed without the dialog so that the learning screen can take
			// over the audio. The start checkbox is then unchecked, and the listener rejects that
			// change because mIsStartActivity is already true.
			closeVoice(false);
			mIsStartActivity = true;
			Intent intent = new Intent(ACT_Settings.this, ACT_VoiceLearning.class);
			startActivity(intent);
			mStartVoiceCheckbox.setChecked(false);
		}
	}

	/**
	 * doAuth blocks, so it runs on a worker thread; the loading dialog is hidden in every outcome
	 * once the result is back on the UI thread.
	 */
	private void startDoAuth(){
		showLoadingDialog(R.string.tip_authorizing_successed, true);
		new Thread(new Runnable() {
			public void run() {
				final boolean authRet = mEngine.doAuth();
				ACT_Settings.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(authRet){
							showToast(R.string.auth_success);
							if(!CacheUtils.getInstance().isVoiceLearning()) {
								startVoiceLearning();
							}
						}else{
							showNetworkErrorDialog();
						}
						hideLoadingDialog();
					}
				});
			}
		}).start();
	}
	
	/**
	 * With isShowDialog false no timer is started, so the caller's current dialog is left alone.
	 */
	private void closeVoice(boolean isShowDialog){
		mIsCloseServer = true;
		Intent intent=new Intent(this, QuavadorService.class);
		intent.putExtra("action", "close_voice");
		startService(intent);
		if(isShowDialog){
			mDelayHideDialogTimer.start(1000);
		}
	}
	
	private void closeVoice(){
		closeVoice(true);
	}
	
	@Override
	protected boolean isFinishAinm() {
		return false;
	}

	/**
	 * Unchecking from inside the listener calls back here with isChecked false, which hits the
	 * same branch and returns; an already unchecked box does not fire again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!mEngine.isAuthed()){
			buttonView.setChecked(false);
			showToast(R.string.tip_authorizing_successed);
			return;
		}else if(mIsStartActivity){
			buttonView.setChecked(false);
			return;
		}
		switch (buttonView.getId()) {
		case R.id.start_voice_wakeup_button:
			setWakeUpState(isChecked);
			break;
		case R.id.start_voice_button:
			if(isChecked){
				showLoadingDialog(R.string.init_voice_please_wait, true);
			}else{
				showLoadingDialog(R.string.closing, true);
			}
			// The dialog appears at once while the service request is sent one second later by
			// mDelayStartVoiceServer.
			mDelayStartVoiceServer.start(1000);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The state is saved either way, but only true starts the wake-up engine; false only stores
	 * the setting.
	 */
	private void setWakeUpState(boolean isWakeUp){
		CacheUtils.getInstance().setWakeUpState(isWakeUp);
		if(isWakeUp){
			ManageQuavador.getInstance().startWakeUpEngine();
		}
	}

	@Override
	protected void onDestroy() {
		// Both timers are stopped so their callbacks cannot touch views after destruction; the
		// receiver registered in onViewCreated is released here.
		mDelayHideDialogTimer.stop();
		mDelayStartVoiceServer.stop();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs when coming back from the learning screen, re-enabling the checkboxes.
		mIsStartActivity = false;
		super.onResume();
	}

	private void registerHomeKeyReceiver() {
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mBroadcastReceiver, homeFilter);
	}

}
