/*
 * Shows example phrases for one voice help category, picked by the "position" extra. The title
 * comes from the category name array at that position. getSelect maps positions 0 to 12 to one
 * phrase array each, and every phrase is wrapped in a VoiceHelpInfoBean and handed to the
 * VoiceHelpInfo list adapter. The quit button finishes the screen through AppManager.
 */
package com.cyrolor.stub.speech2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrolor.AppManager;
import com.cyrolor.activity.BaseActivity;
import com.cyrolor.stub.bean.VoiceHelpInfoBean;
import com.cyrolor.stub.speech2.adapter.VoiceHelpInfo;

import java.util.ArrayList;
import java.util.List;

public class ACT_VoiceHelpItemInfo extends BaseActivity implements View.OnClickListener {

	private VoiceHelpInfo mVoiceHelpInfo;
	private ListView mListView;

	private TextView info_title;
	private List<VoiceHelpInfoBean> listinfo = new ArrayList<VoiceHelpInfoBean>();
	private String[] info;
	private String[] titles;
	private void initView(){
		info_title = (TextView) findViewById(R.id.info_title);
		mListView = (ListView)findViewById(R.id.listview_info_id);
		
		titles = getResources().getStringArray(R.array.voice_help_app_name_list);
		
		Intent intent = getIntent();
		// A missing extra falls back to position 0, the first category.
		int position = intent.getIntExtra("position", 0);
		
		// The position must be a valid index into titles, or this throws
		// ArrayIndexOutOfBoundsException.
		info_title.setText(titles[position]);
		
		// getSelect must run before the loop below; a position outside 0 to 12 leaves info null,
		// and info.length then throws NullPointerException.
		getSelect(position);
		
		// The list is cleared first so phrases from an earlier call are not kept.
		listinfo.clear();
		if (info.length != 0) {
			for (int i = 0; i < info.length; i++) {
				VoiceHelpInfoBean vhib = new VoiceHelpInfoBean();
				vhib.setInfo_title(info[i]);
				listinfo.add(vhib);
			}
		}
		mVoiceHelpInfo = new VoiceHelpInfo(this);
		mListView.setAdapter(mVoiceHelpInfo);
		mVoiceHelpInfo = (VoiceHelpInfo) mListView.getAdapter();
		// Each phrase becomes one row, in the same order as in its string array.
		mVoiceHelpInfo.addData(listinfo);
		findViewById(R.id.quit_button).setOnClickListener(this);
	}
	
	
	/**
	 * Each position from 0 to 12 selects its own string array; other values leave info unchanged.
	 */
	private void getSelect(int position){
		if (position == 0) {
			info = getResources().getStringArray(R.array.phone_list_info);
		} else if (1 == position) {
			info = getResources().getStringArray(R.array.music_list_info);
		} else if (2 == position) {
			info = getResources().getStringArray(R.array.radio_list_info);
		} else if (3 == position) {
			info = getResources().getStringArray(R.array.openapp_list_info);
		} else if (4 == position) {
			info = getResources().getStringArray(R.array.navi_list_info);
		} else if (5 == position) {
			info = getResources().getStringArray(R.array.game_list_info);
		} else if (6 == position) {
			info = getResources().getStringArray(R.array.kuaidi_list_info);
		} else if (7 == position) {
			info = getResources().getStringArray(R.array.weather_list_info);
		} else if (8 == position) {
			info = getResources().getStringArray(R.array.answers_list_info);
		} else if (9 == position) {
			info = getResources().getStringArray(R.array.menu_list_info);
		} else if (10 == position) {
			info = getResources().getStringArray(R.array.constellation_list_info);
		} else if (11 == position) {
			info = getResources().getStringArray(R.array.good_or_ill_luck_list_info);
		} else if (12 == position) {
			info = getResources().getStringArray(R.array.car_list_info);
		}

	}
	
	@Override
	protected boolean isFinishAinm() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		return R.layout.voicehelpinfo;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		// The views and list are built before the screen is registered with AppManager.
		initView();
		AppManager.getAppManager().addActivity(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.quit_button:
				AppManager.getAppManager().finishActivity(this);
				break;
		default:
			break;
		}
		
	}

}
