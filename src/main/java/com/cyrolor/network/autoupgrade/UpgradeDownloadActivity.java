/*
 * Shows the progress of an upgrade download: a progress bar, a percent label, a speed label and a
 * cancel button. It is driven from outside by Intents delivered to the running instance, whose
 * extras set the progress, replace the speed text or close the screen. The cancel button reports
 * through a DownBeginListener kept in a static field, which setListener must fill before the
 * button is pressed.
 */
package com.cyrolor.network.autoupgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrolor.network.R;
import com.cyrolor.network.downinterface.DownBeginListener;

public class UpgradeDownloadActivity extends Activity{
	
	/*------------------------------------------------------------------------------
	 * 界面更新消息
	 * -----------------------------------------------------------------------------*/
	private static final String PROGRESSUPDATE = "progress_update";//进度条进度更新
	private static final String SPEEDUPDATE = "speed_update";//下载速度更新
	private static final String QUIT = "quit";//结束自身activity
	
	
	/*------------------------------------------------------------------------------
	 * 控件
	 * -----------------------------------------------------------------------------*/
	private ProgressBar mDownloadProgressBar;//进度条
	private TextView mProgressNumText;//进度百分比
	private TextView mSpeedNumText;//下载速度
	private Button mCancleBtn;//取消
	/**
	 * Static so a caller can set it through setListener without holding this activity; every
	 * instance shares it.
	 */
	private static DownBeginListener mDownBegin = null;
	
	
	/************************************************************************************************
	* Description : 初始化
	***********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_down);
		// A touch outside this activity's window does not finish it.
		this.setFinishOnTouchOutside(false);
		initView();
	}
	
	/************************************************************************************************
	* Description : 初始化界面
	***********************************************************************************************/
	private void initView() {
		mCancleBtn = (Button)findViewById(R.id.upgrade_download_cancle_button);
		mDownloadProgressBar = (ProgressBar)findViewById(R.id.upgrade_download_progressbar);
		mProgressNumText = (TextView)findViewById(R.id.upgrade_download_progress_number_text);
		mSpeedNumText = (TextView)findViewById(R.id.upgrade_download_speed_number_text);
		mCancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is told to stop the download before the screen closes.
				mDownBegin.downCancel();//取消下载
				finish();
			}
		});
		
	}
	
	
	/************************************************************************************************
	* Description : 设置接口监听器
	***********************************************************************************************/
	public static void setListener(DownBeginListener downBegin) {
		mDownBegin = downBegin;
	}
	
	/************************************************************************************************
	 * Description : 更新界面
	 ***********************************************************************************************/
	@Override
	protected void onNewIntent(Intent intent) {

		// Each extra is checked on its own, so one Intent may update progress and speed and also
		// quit. Example: progress_update 42 sets the bar to 42 and the label to "42%".
		if(intent.hasExtra(PROGRESSUPDATE)) {
			int value = intent.getIntExtra(PROGRESSUPDATE, 0);
			mDownloadProgressBar.setProgress(value);
			mProgressNumText.setText(value + "%");
		}
		if(intent.hasExtra(SPEEDUPDATE)){
			// The speed text is shown exactly as sent, with no formatting here.
			mSpeedNumText.setText(intent.getStringExtra(SPEEDUPDATE));
		}
		if(intent.hasExtra(QUIT))
		{
			finish();
		}
		super.onNewIntent(intent);
	}
	
}
