/*
 * Lists query results taken from the shared data slot in AppManager and lets voice commands drive
 * the screen through the static instance. The list is filled from the launching intent and
 * refilled on each new intent, with an optional title in the "info" extra. Pages scroll one list
 * height at a time, and rows are picked by tap or by a 1-based number. A menu-type row opens its
 * detail URL in a browser and broadcasts a fixed phrase; any other row broadcasts a sentence built
 * from its start time, start station, terminal and train number.
 */
package com.cyrolor.stub.speech2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrolor.AppManager;
import com.cyrolor.activity.BaseActivity;
import com.cyrolor.stub.speech2.adapter.TrainAdapter;
import com.cyrolor.stub.speech2.network.bean.ResTuling;
import com.cyrolor.stub.speech2.network.bean.ResTulingListData;
import com.cyrolor.utils.Logcat;

/**
 * 列车查询结果
 *
 */
public class ACT_Train extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Set in onViewCreated and cleared in onDestroy, so getTrainActivity returns null when no
	 * instance is alive.
	 */
	private static ACT_Train pThis = null;
	private TextView mTitleView = null;
	private ListView mTrainListView = null;
	private TrainAdapter mTrainAdapter = null;
	
	public static ACT_Train getTrainActivity(){
		return pThis;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_train;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		pThis = this;
		mTitleView = (TextView) findViewById(R.id.toolbar_title);
		mTrainListView = (ListView)findViewById(R.id.train_list);
		AppManager.getAppManager().addActivity(this);
		mTrainAdapter = new TrainAdapter(this);
		mTrainListView.setAdapter(mTrainAdapter);
		mTrainListView.setOnItemClickListener(this);
		Logcat.d("mTitleView:" + this.mTitleView);
		findViewById(R.id.toolbar_return_button).setOnClickListener(this);
		updateUiInterface(getIntent());
	}
	
	public void quitApp() {
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Scrolls down by the list's own height over 300 ms; prePage does the same upward with the
	 * negated height.
	 */
	public void nextPage() {
		mTrainListView.smoothScrollBy(mTrainListView.getHeight(), 300);
	}
	
	public void prePage() {
		mTrainListView.smoothScrollBy(-mTrainListView.getHeight(), 300);
	}
	
	/**
	 * switchNum is 1-based, so 1 selects the first row.
	 */
	public void switchFirst(int switchNum) {
		// For example, switchNum 3 selects adapter position 2.
		onItemClick(switchNum - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		pThis = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		updateUiInterface(intent);
		super.onNewIntent(intent);
	}

	/**
	 * The title changes only when the "info" extra is present; the list data comes from
	 * AppManager, and its code tells the adapter whether rows are menu entries.
	 */
	private void updateUiInterface(Intent intent) {
		if(intent.hasExtra("info")){
			mTitleView.setText(intent.getStringExtra("info"));
		}
		ResTuling resTuling = (ResTuling) AppManager.getAppManager().getData();
		if(resTuling != null){
			mTrainAdapter.setType(resTuling.getCode());
			mTrainAdapter.setData(resTuling.getList());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_return_button:
				AppManager.getAppManager().finishActivity(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(position);
	}

	/**
	 * Positions for which the adapter returns null are ignored.
	 */
	private void onItemClick(int pos) {
		ResTulingListData data = mTrainAdapter.getItem(pos);
		if(data != null){
			if(mTrainAdapter.isMenuType()){
				openBrowser(data.getDetailurl());
				sendVoiceControlText(getString(R.string.xiaole) + getString(R.string.search_details_info));
			}else{
				sendVoiceControlText(data.getStarttime() + "" + getString(R.string.from) + data.getStart()
						+ "" + getString(R.string.arrive) + data.getTerminal() + data.getTrainnum());
			}
		}
	}
	
	private void openBrowser(String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		// FLAG_ACTIVITY_NEW_TASK opens the browser in its own task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityInNewTask(it);
	}
	
	private void sendVoiceControlText(String content){
		// The text goes out as the "content" extra of this action so the speech side can speak or
		// process it.
		Intent intent = new Intent("com.speech.action.receivedata");
		intent.putExtra("content", content);
		sendBroadcast(intent);
	}
}
