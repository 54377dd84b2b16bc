/*
 * Asks the user whether to upgrade, showing a message passed in the starting Intent under the
 * extra "upgrade_message". Choosing to upgrade opens UpgradeDownloadActivity, calls downBegin on
 * the static listener, hands that same listener to the download screen and closes this one;
 * declining just closes it. setListener must be given a listener before the upgrade button is
 * pressed.
 */
package com.cyrolor.network.autoupgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrolor.network.R;
import com.cyrolor.network.downinterface.DownBeginListener;

public class UpgradeMainActivity extends Activity implements View.OnClickListener {
	private TextView mMessageText;//提示信息
	private Button mUpgradeBtn;//立即升级
	private Button mNoUpgradeBtn;//放弃升级
	private static final String UPGRADE_MESSAGE = "upgrade_message";
	/**
	 * Static so a caller can set it through setListener without a reference to this activity.
	 */
	private static DownBeginListener mDownBegin = null;
	
	/************************************************************************************************
	* Description 	: 初始化
	***********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_main);
		this.setFinishOnTouchOutside(false);
		initView();
		// initView must run first, since initData writes into the mMessageText it finds.
		initData();
		
	}
	/************************************************************************************************
	* Description 	: 初始化数据
	***********************************************************************************************/
	private void initData() {
		// Without the extra, the message label is set to an empty string.
		String message = "";
		Intent intent = getIntent();
		if(intent.hasExtra(UPGRADE_MESSAGE)) {
			message = intent.getStringExtra(UPGRADE_MESSAGE);
		}
		mMessageText.setText(message);
	}
	
	/************************************************************************************************
	* Description 	: 初始化界面
	***********************************************************************************************/
	private void initView() {
		mMessageText = (TextView)findViewById(R.id.upgrade_message_text);
		mUpgradeBtn = (Button)findViewById(R.id.upgrade_upgradenow_button);
		mNoUpgradeBtn = (Button)findViewById(R.id.upgrade_noupgrade_button);
		mUpgradeBtn.setOnClickListener(this);
		mNoUpgradeBtn.setOnClickListener(this);
	}
	
	/*************************************************************************************************
	 * 功能：		设置接口监听器
	 ***********************************************************************************************/
	public static void setListener(DownBeginListener downBegin) {
		mDownBegin = downBegin;
	}

	
	/************************************************************************************************
	* Description 	: 点击事件监听
	***********************************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_upgradenow_button:
			//立即升级，打开下载界面
			startActivity(new Intent(this,UpgradeDownloadActivity.class));
			mDownBegin.downBegin();
			// startActivity only queues the launch, so this listener is in place before the
			// download screen can handle a click on its cancel button.
			UpgradeDownloadActivity.setListener(mDownBegin); //传递接口
			finish();
			
			break;
		case R.id.upgrade_noupgrade_button:
			finish();
			break;
		default:
			break;
		}
	}
}
