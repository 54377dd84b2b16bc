/*
 * Base activity that builds its screen from a subclass layout, then handles navigation, dialogs,
 * toasts and the system volume-bar setting. In onCreate it notes whether the screen is portrait,
 * reads a "mode" meta-data flag that picks left or right slide animations, and posts onInitData so
 * it runs after creation. Launch helpers share one guard flag that blocks repeated starts until
 * onResume clears it. onResume, a one-shot timer and onPause all write the "popup_volume_bar"
 * system setting. onDestroy closes any dialog or toast it still holds.
 */
package com.cyrolor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrolor.AndroidTimer;
import com.cyrolor.uibase.LoadingDialog;
import com.cyrolor.uibase.PublicDialog;
import com.cyrolor.uibase.R;

import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity{
	
	private Toast mToast;
	/**
	 * Set when a launch begins; cleared only by onResume or a failed launch, so further launch
	 * calls are refused until then.
	 */
	private boolean  isStartActivity = false;
	private LoadingDialog mLoadingDialog = null;
	private PublicDialog mPublicDialog = null;
	/**
	 * 0 selects left-side slide animations, 1 (meta-data mode "phone") selects right-side ones.
	 */
	private int mMode = 0;
	/**
	 * Gates dialog creation so no dialog is built after onDestroy.
	 */
	private boolean isActivityRunningState = false;

	/**
	 * True when width is less than height, e.g. 720x1280; centers toasts and moves dialogs to the
	 * top.
	 */
	private boolean mIsVertical = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivityRunningState = true;
		setContentView(getLayoutId());
		
		try{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A failure reading metrics leaves the flag false, so the screen is treated as
			// landscape.
			if(dm.widthPixels < dm.heightPixels){
				mIsVertical = true;
			}
		}
        catch(Exception e){
        }

		// Runs before the mode meta-data is read, so mMode is still 0 while subclasses build their
		// views.
		onViewCreated(savedInstanceState);

		//判断模式
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				// Any value other than "phone", or a missing key, gives mode 0.
				mMode = TextUtils.equals("phone",appInfo.metaData.getString("mode"))?1:0;
			}
		}catch (PackageManager.NameNotFoundException e) {
		}

		// On timeout the timer stops itself and writes the setting once more, 0 when the bar
		// should show and 1 otherwise.
		mVolumeBarTimer = new AndroidTimer(new AndroidTimer.TimerCallback() {
			@Override
			public void timeout() {
				mVolumeBarTimer.stop();
				android.provider.Settings.System.putInt(getContentResolver(), "popup_volume_bar", isShowVolumeBar()?0:1);
			}
		});
		Handler mHandler = new Handler();
		// Posting defers onInitData until after onCreate returns and the rest of the lifecycle
		// messages queued ahead of it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onInitData();
			}
		});
	}

	protected void onInitData(){

	}

	protected BaseActivity getActivity()
	{
		return this;
	}
	
	protected abstract int getLayoutId();
	protected abstract void onViewCreated(Bundle savedInstanceState);
	protected boolean isShowVolumeBar()
	{
		return true;
	}
	
	@Override
	protected void onResume() {
		// Clears the launch guard so the user can navigate again after returning to this screen.
		isStartActivity = false;
		android.provider.Settings.System.putInt(getContentResolver(), "popup_volume_bar", isShowVolumeBar()?0:1);
		// Starts the timer that repeats the setting write once after it fires.
		mVolumeBarTimer.start(1000);
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the exit slide after the base finish, chosen by mode; skipped when isFinishAinm
		// returns false.
		overridePendingTransition(isFinishAinm());
	}
	
	@Override
	protected void onDestroy() {
		hideLoadingDialog();
		hideMessageDialog();
		cancelToast();
		isActivityRunningState = false;
		mVolumeBarTimer.stop();
		super.onDestroy();
	}
	
	protected boolean isFinishAinm()
	{
		return true;
	}
	
	public void startActivity(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		startActivitySafety(intent);
	}
	
	public void startActivity(Class<?> activity, String key, String value) {
		Intent intent = new Intent(this, activity);
		intent.putExtra(key, value);
		startActivitySafety(intent);
	}

	public void startActivity(Class<?> activity, String key, int value) {
		Intent intent = new Intent(this, activity);
		intent.putExtra(key, value);
		startActivitySafety(intent);
	}
	
	public void startActivityInNewTask(Class<?> activity)
	{
		Intent intent = new Intent(this, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafety(intent);
	}
	
	public void startActivityInNewTask(Intent intent)
	{
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafety(intent);
	}

	/**
	 * Returns false without launching while a launch is pending, e.g. a double tap starts one
	 * screen; only ActivityNotFoundException resets the guard, other exceptions leave it set.
	 */
	public boolean startActivitySafety(Intent intent) {
		if (!isStartActivity) {
			isStartActivity = true;
			try {
				startActivity(intent);
				if (mMode == 0) {
					overridePendingTransition(R.anim.push_left_in, R.anim.none);
				}else{
					overridePendingTransition(R.anim.push_right_in, R.anim.none);
				}
				return true;
			} catch (ActivityNotFoundException e) {
				isStartActivity = false;//启动失败后,重置启动标志
			}
		}
		return false;
	}
	
	/**
	 * Same guard and animations as startActivitySafety, but the result comes back through
	 * onActivityResult with requestCode.
	 */
	public boolean startActivityForResultSafety(Intent intent,int requestCode)
	{
		if(!isStartActivity)
		{
			isStartActivity = true;
			try {
				startActivityForResult(intent, requestCode);
				if (mMode == 0) {
					overridePendingTransition(R.anim.push_left_in, R.anim.none);
				}else{
					overridePendingTransition(R.anim.push_right_in, R.anim.none);
				}
				return true;
			} catch (ActivityNotFoundException e) {
				isStartActivity = false;//启动失败后,重置启动标志
			}
		}
		return false;
	}
	
	private void overridePendingTransition(boolean isAnim)
	{
		if (isAnim) {
			if (mMode == 0) {
				overridePendingTransition(R.anim.none, R.anim.push_left_out);
			}else{
				overridePendingTransition(R.anim.none, R.anim.push_right_out);
			}
		}
	}

	protected final void cancelToast()
	{
		if(null != mToast)
		{
			mToast.cancel();
			mToast = null;
		}
	}
	
	protected final void showToast(int resId)
	{
		showToast(getText(resId));
	}
	
	protected final void showToast(CharSequence text)
	{
		// Dropping the previous toast first keeps only one visible at a time.
		cancelToast();
		mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		if (mIsVertical) {
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mToast.show();
		Handler mhandler = new Handler();
		// Cancels whatever toast is held 3000 ms later.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != mToast) {
					mToast.cancel();
					mToast = null;
				}
			}
		}, 3000);
	}

	protected void showLoadingDialog(int resId,boolean isRobFocus, boolean isHideBg)
	{
		showLoadingDialog(resId, isRobFocus);
		// Null when the activity is no longer running, so the background call is skipped.
		if (null != mLoadingDialog) {
			mLoadingDialog.setBgVisibility(!isHideBg);
		}
	}
	
	protected void showLoadingDialog(boolean isRobFocus, boolean isHideBg)
	{
		showLoadingDialog(isRobFocus);
		if (null != mLoadingDialog) {
			mLoadingDialog.setBgVisibility(!isHideBg);
		}
	}
	
	protected void showLoadingDialog(CharSequence message,boolean isRobFocus, boolean isHideBg)
	{
		showLoadingDialog(message, isRobFocus);
		if (null != mLoadingDialog) {
			mLoadingDialog.setBgVisibility(!isHideBg);
		}
	}
	
	protected void showLoadingDialog(boolean isRobFocus)
	{
		showLoadingDialog(R.string.loading, isRobFocus);
	}
	
	protected void showLoadingDialog(int resId,boolean isRobFocus)
	{
		showLoadingDialog(getText(resId), isRobFocus);
	}
	
	/**
	 * Every loading overload ends here; the old dialog is hidden first so only one is held.
	 */
	protected void showLoadingDialog(CharSequence message,boolean isRobFocus)
	{
		hideLoadingDialog();
		if(isActivityRunningState){
			mLoadingDialog = new LoadingDialog(this);
			setDialogPos(mLoadingDialog);
			mLoadingDialog.showDialog(message,isRobFocus);
		}
	}
	
	protected void hideLoadingDialog()
	{
		if (null != mLoadingDialog) {
			mLoadingDialog.hideDialog();
			mLoadingDialog = null;
		}
	}
	
	protected void showMessageDialog(int resId,PublicDialog.DialogCallBack callback)
	{
		// Defaults to a two-button dialog.
		showMessageDialog(getText(resId), 2, callback);
	}
	
	protected void showMessageDialog(int resId,int maxCount,PublicDialog.DialogCallBack callback)
	{
		showMessageDialog(getText(resId), maxCount, callback);
	}
	
	protected void showMessageDialog(CharSequence message,int maxCount,final PublicDialog.DialogCallBack callback)
	{
		hideMessageDialog();
		if(isActivityRunningState){
			mPublicDialog = new PublicDialog(callback,this);
			setDialogPos(mPublicDialog);
			// popDialog takes a String, so the message is converted here.
			mPublicDialog.popDialog(message.toString(), maxCount);
		}
	}
	
	protected void showMessageDialog(CharSequence message,final PublicDialog.DialogCallBack callback)
	{
		showMessageDialog(message, 2, callback);
	}
	
	protected void showMessageDialog(String message,String[] bts,final PublicDialog.DialogCallBack callback)
	{
		hideMessageDialog();
		if(isActivityRunningState){
			mPublicDialog = new PublicDialog(callback,this);
			// Two buttons when more than one label is given, otherwise one, e.g. a single "OK"
			// label or null gives 1.
			mPublicDialog.popDialog(message, (bts != null && bts.length > 1)?2:1);
			// Positioning here follows popDialog, unlike the other overload, which positions
			// first.
			setDialogPos(mPublicDialog);
			mPublicDialog.setButtongText(bts);
		}
	}
	
	protected void hideMessageDialog()
	{
		if (null != mPublicDialog) {
			mPublicDialog.dismiss();
			mPublicDialog = null;
		}
	}
	
	protected boolean isMessageDialogShow()
	{
		return null != mPublicDialog;
	}
	
	protected boolean isStartActivitying()
	{
		return isStartActivity;
	}
	
	private void setDialogPos(Dialog dialog)
	{
		// Only portrait screens are moved: gravity TOP with a y offset of 100 for message dialogs
		// and 200 for the rest.
		if(mIsVertical){
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			if(dialog instanceof PublicDialog){
				lp.y = 100; 
			}else{
				lp.y = 200;
			}
			dialogWindow.setAttributes(lp);
		}
	}

	/**
	 * Reads a public static int field by name via reflection, e.g. a generated resource class;
	 * returns -1 when the field is missing or unreadable.
	 */
	protected int getResId(Class resClz,String name){
		try {
			Field field = resClz.getField(name);
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPause() {
		// Stopping the timer first keeps a pending timeout from rewriting the setting after it is
		// forced to 0 below.
		mVolumeBarTimer.stop();
		super.onPause();
		android.provider.Settings.System.putInt(getContentResolver(), "popup_volume_bar", 0);
	}

	/**
	 * Created in onCreate; onResume, onPause and onDestroy use it, so they depend on onCreate
	 * having run.
	 */
	private AndroidTimer mVolumeBarTimer = null;
}
