/*
 * Base activity that sets the subclass layout, lets it bind views, and then posts onInitData to
 * run after onCreate returns. It reads a "mode" entry from the application meta-data to choose
 * between two sets of slide animations for starting and finishing activities. At creation it
 * checks whether the screen is taller than wide, and uses that to reposition toasts and dialogs.
 * Starts go through a flag that blocks a second start until onResume clears it. While resumed, a
 * timer rewrites the "popup_volume_bar" system setting from isShowVolumeBar, and the activity owns
 * at most one loading dialog, one message dialog and one toast.
 */
package com.cyrolor.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Layout resource passed to setContentView at the very start of onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Called after the layout is set and the orientation is checked, before the mode is read and
     * before onInitData runs.
     */
    protected abstract void onViewCreated(Bundle savedInstanceState);

    /**
     * True from a start attempt until the next onResume, or until the start throws
     * ActivityNotFoundException; while true, both safety start methods refuse and return false.
     */
    private boolean isStartActivity = false;
    private LoadingDialog mLoadingDialog = null;
    private PublicDialog mPublicDialog = null;
    /** mode=0 默认模式 mode=1 phone模式 */
    private int mMode = 0;
    /**
     * True between onCreate and onDestroy, and dialogs are only created while it is true.
     */
    private boolean isActivityRunningState = false;
    /**
     * True when the display width was smaller than its height at creation; showToast and
     * setDialogPos read it.
     */
    private boolean mIsVertical = false;
    private AndroidTimer mVolumeBarTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onViewCreated, so a subclass can already show dialogs from there.
        isActivityRunningState = true; 
        this.setContentView(this.getLayoutId());
        try
        {
	        DisplayMetrics dm = new DisplayMetrics(); 
	        this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        // Example: a 480x800 display gives width < height, so the portrait rules apply, while
	        // equal sides count as not vertical; any exception leaves the flag false.
	        if (dm.widthPixels < dm.heightPixels) { 
	        	mIsVertical = true;
	        }
        }catch (Exception e) {
        } 
        this.onViewCreated(savedInstanceState);
        try {
            String sModeData = "mode";
            // Without meta-data mMode stays 0; with a bundle, the value "phone" maps to 1 and any
            // other value, including a missing key, maps to 0.
            ApplicationInfo mApplicationInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (mApplicationInfo != null && mApplicationInfo.metaData != null) {
                sModeData = mApplicationInfo.metaData.getString("mode");
                sModeData = (TextUtils.equals("phone", sModeData)) ? "phone" : "car";
                mMode = ("phone".equals(sModeData)) ? 1 : 0;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        
        // Each timeout stops the timer and writes the setting once more, so the value written in
        // onResume is applied a second time after the interval passed to start.
        mVolumeBarTimer = new AndroidTimer(new AndroidTimer.TimerCallback(){

			@Override
			public void timeout() {
				 mVolumeBarTimer.stop();
				 // isShowVolumeBar returning true writes 0, and false writes 1.
				 Settings.System.putInt(BaseFragmentActivity.this.getContentResolver(), "popup_volume_bar", BaseFragmentActivity.this.isShowVolumeBar()?0:1);
			}
        	
        });
        
        // Posting defers onInitData until after onCreate has returned, instead of running it
        // inside onCreate.
        new Handler().post(new Runnable(){

			@Override
			public void run() {
				BaseFragmentActivity.this.onInitData();
				
			}});
    }

    /**
     * 描述：在{@link #onViewCreated(Bundle)}之后通过Handler执行一些初始化后的工作
     */
    protected void onInitData() {}

    @Override
    protected void onResume() {
        // Returning to the foreground re-enables starts that the previous start blocked.
        this.isStartActivity = false;
        Settings.System.putInt(this.getContentResolver(), "popup_volume_bar", this.isShowVolumeBar()?0:1);
        mVolumeBarTimer.start(1000);
        super.onResume();
    }
    
    /**
     * Override and return false to have onResume and the timer write 1 instead of 0.
     */
    protected boolean isShowVolumeBar()
    {
    	return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the exit animation replaces the default transition.
        overridePendingTransition(this.isFinishAinm());
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        hideMessageDialog();
        cancelToast();
        isActivityRunningState = false;
        // The timer is stopped here as well as in onPause, so no timeout writes the setting after
        // destruction.
        mVolumeBarTimer.stop();
        super.onDestroy();
    }

    /**
     * 当 {@link #finish()}是是发否播放动画，默认播放，如果不想播放继续此方法并返回false.
     * @return 返回true 播放动画 false不播放
     */
    protected boolean isFinishAinm() {
        return true;
    }

    public void startActivity(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        this.startActivitySafety(intent);
    }

    /**
     * 描述：启动新的Activity并传递参数
     */
    public void startActivity(Class<?> clz, String key, String value) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, value);
        this.startActivitySafety(intent);
    }

    /**
     * 描述：启动新的Activity并传递参数
     */
    public void startActivity(Class<?> clz, String key, int value) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, value);
        this.startActivitySafety(intent);
    }

    public void startActivityInNewTask(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivitySafety(intent);
    }

    public void startActivityInNewTask(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivitySafety(intent);
    }

    public boolean startActivitySafety(Intent intent) {
        boolean isSuccess = false;
        // Example: two quick taps start the target once, and the second call returns false because
        // the flag is only cleared in onResume or when the start throws.
        if (!isStartActivity) {
            isStartActivity = true;
            try {
                startActivity(intent);
                if (this.mMode == 0) {
                    // Mode 0 slides the new screen in with push_left_in and phone mode with
                    // push_right_in, while the current screen uses the none animation.
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.none);
                } else {
                    this.overridePendingTransition(R.anim.push_right_in, R.anim.none);
                }
                isSuccess = true;
            } catch (ActivityNotFoundException e) {
                // A missing target clears the flag so the next attempt can proceed.
                isStartActivity = false;
            }
        }
        return isSuccess;
    }

    /**
     * Same guard and animations as startActivitySafety, for starts that deliver a result.
     */
    public boolean startActivityForResultSafety(Intent intent, int requestCode) {
        boolean isSuccess = false;
        if (!isStartActivity) {
            isStartActivity = true;
            try {
                startActivityForResult(intent, requestCode);
                if (this.mMode == 0) {
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.none);
                } else {
                    this.overridePendingTransition(R.anim.push_right_in, R.anim.none);
                }
                isSuccess = true;
            } catch (ActivityNotFoundException e) {
                isStartActivity = false;
            }
        }
        return isSuccess;
    }

    /**
     * Exit animation for finish that mirrors the start animations: push_left_out in mode 0 and
     * push_right_out otherwise, and nothing when isFinishAinm returns false.
     */
    private void overridePendingTransition(boolean isAnim) {
        if (isAnim) {
            if (this.mMode == 0) {
                overridePendingTransition(R.anim.none, R.anim.push_left_out);
            } else {
                overridePendingTransition(R.anim.none, R.anim.push_right_out);
            }
        }
    }

    private Toast mToast;

    protected final void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    protected final void showToast(int resId) {
        this.showToast(getText(resId));
    }

    protected final void showToast(CharSequence text) {
        this.cancelToast();
        mToast = Toast.makeText(BaseFragmentActivity.this, text, Toast.LENGTH_LONG);
        
        // In portrait the toast is centred instead of using its default position.
        if( mIsVertical ){
        	mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        
        mToast.show();
        Handler mhandler = new Handler();
        // As in the fragment, the toast is cancelled after 3 seconds.
        mhandler.postDelayed(new Runnable() {

            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        }, 3 * 1000); // Toast显示的时长
    }

    /**
     * isRobFocus is passed unchanged to LoadingDialog.showDialog.
     */
    protected void showLoadingDialog(boolean isRobFocus) {
        this.showLoadingDialog(R.string.loading, isRobFocus);
    }

    protected void showLoadingDialog(int msgResId, boolean isRobFocus) {
        this.showLoadingDialog(getText(msgResId), isRobFocus);
    }

    protected void showLoadingDialog(CharSequence msg, boolean isRobFocus) {
        // Any earlier loading dialog is hidden first, so at most one exists, and after onDestroy
        // nothing new is shown.
        hideLoadingDialog();
        if( isActivityRunningState )
        {
	        mLoadingDialog = new LoadingDialog(BaseFragmentActivity.this);
	        this.setDialogPos(mLoadingDialog);
	        mLoadingDialog.showDialog(msg, isRobFocus);
        }
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hideDialog();
            mLoadingDialog = null;
        }
    }

    protected void showMessageDialog(int msgResId, PublicDialog.DialogCallBack dialogCallBack) {
        // Uses buttonNum 2 when no count is given.
        this.showMessageDialog(getText(msgResId), 2, dialogCallBack);
    }

    protected void showMessageDialog(int msgResId, int buttonNum, PublicDialog.DialogCallBack dialogCallBack) {
        this.showMessageDialog(getText(msgResId), buttonNum, dialogCallBack);
    }

    protected void showMessageDialog(CharSequence msg, int buttonNum, PublicDialog.DialogCallBack dialogCallBack) {
        hideMessageDialog();
        if( isActivityRunningState )
        {
	        mPublicDialog = new PublicDialog(dialogCallBack, BaseFragmentActivity.this);
	        this.setDialogPos(mPublicDialog);
	        // Here the position is set before popDialog, unlike in the button-title variant below.
	        mPublicDialog.popDialog(msg.toString(), buttonNum);
        }
    }

    protected void showMessageDialog(CharSequence msg, PublicDialog.DialogCallBack dialogCallBack) {
        this.showMessageDialog(msg, 2, dialogCallBack);
    }

    protected void showMessageDialog(String msg, String[] sButTitles, PublicDialog.DialogCallBack dialogCallBack){
    	hideMessageDialog();
    	if( isActivityRunningState )
    	{
	        mPublicDialog = new PublicDialog(dialogCallBack, BaseFragmentActivity.this);
	        // Example: a null array or a single title gives type 1, and two or more titles give
	        // type 2; setButtongText then receives the array as given.
	        int iType = 1;
	        if( sButTitles != null && sButTitles.length > 1 )
	        {
	        	iType = 2;
	        }
	        mPublicDialog.popDialog(msg, iType);
	        // Here the dialog is positioned after popDialog, and the titles are applied last.
	        this.setDialogPos(mPublicDialog);
	        mPublicDialog.setButtongText(sButTitles);
    	}
    }
    
    protected void hideMessageDialog() {
        if (mPublicDialog != null) {
            mPublicDialog.dismiss();
            mPublicDialog = null;
        }
    }
    
    /**
     * Lets subclasses see whether a start is still pending before onResume.
     */
    protected boolean isStartActivitying()
    {
    	return isStartActivity;
    }

    private void setDialogPos(Dialog mDialog)
    {
    	// Only in portrait: dialogs anchor to the top edge, with a PublicDialog placed 100 pixels
    	// down and any other dialog 200 pixels down.
    	if (mIsVertical) {   	
    		Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			if( mDialog instanceof PublicDialog )
			{
				lp.y = 100;
			}
			else
			{
				lp.y = 200;
			}
			dialogWindow.setAttributes(lp);
        }
    }

    @Override
    protected void onPause() {
    	// Pairs with the start in onResume, so the timer only runs while the activity is resumed.
    	mVolumeBarTimer.stop();
        super.onPause();
    }
    
    /**
     * Reads a public static int field by name through reflection. For example,
     * getResId(R.string.class, "loading") returns that resource id, while a missing or
     * inaccessible field prints the stack trace and returns -1.
     */
    protected int getResId(Class resClz,String name){  
        int id = -1;  
        try {  
            Field field = resClz.getField(name);  
            id = field.getInt(null);  
        } catch (NoSuchFieldException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        }  

        return id;  
    } 
    
    
}
