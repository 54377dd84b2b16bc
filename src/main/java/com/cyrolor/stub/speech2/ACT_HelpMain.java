/*
 * Help screen that builds one entry per title from two parallel string-array resources and a fixed
 * icon table. It shows the entries in a ListView through VoiceHelpAdapter. onViewCreated fills the
 * list and registers the activity with AppManager, and the quit button asks AppManager to finish
 * it.
 */
package com.cyrolor.stub.speech2;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.cyrolor.AppManager;
import com.cyrolor.activity.BaseActivity;
import com.cyrolor.stub.bean.VoiceHelpBean;
import com.cyrolor.stub.speech2.adapter.VoiceHelpAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音助手 主要帮助界面
 */
public class ACT_HelpMain extends BaseActivity implements View.OnClickListener {

    private VoiceHelpAdapter mVoiceHelpAdapter;
    private String[] mTitles, mContents;

    private List<VoiceHelpBean> list = new ArrayList<VoiceHelpBean>();
    /**
     * Icons match titles by index. With 13 icons and 15 titles, the last two entries get a null
     * image.
     */
    private int[] img = new int[]{R.drawable.icon_phone, R.drawable.icon_music, R.drawable.icon_radio, R.drawable.icon_video, R.drawable.icon_navi, R.drawable.icon_game, R.drawable.icon_car, R.drawable.icon_weather, R.drawable.icon_answer, R.drawable.icon_menu, R.drawable.icon_constellation, R.drawable.icon_good_or_ill_luck, R.drawable.icon_plane};
    private ListView mListView;

    private void initView() {
        mTitles = getResources().getStringArray(R.array.voice_help_name_list);
        mContents = getResources().getStringArray(R.array.voice_help_app_name_list);

        // The contents array must have at least as many items as the titles array, or reading
        // contents by index throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mTitles.length; i++) {

            VoiceHelpBean vhb = new VoiceHelpBean();
            vhb.setAppTitle(mTitles[i]);
            vhb.setAppContent(mContents[i]);
            if (i < img.length)
                vhb.setImageView(getResources().getDrawable(img[i]));
            else
                vhb.setImageView(null);

            list.add(vhb);
        }
        mListView = (ListView) findViewById(R.id.listview_id);

        mVoiceHelpAdapter = new VoiceHelpAdapter(this);
        mListView.setAdapter(mVoiceHelpAdapter);
        // The cast holds only because no header or footer views were added. With them, ListView
        // wraps the adapter in another type.
        mVoiceHelpAdapter = (VoiceHelpAdapter) mListView.getAdapter();
        mVoiceHelpAdapter.addData(list);

        findViewById(R.id.quit_button).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER); //显示壁纸作为背景
        return R.layout.activity_help_main;
    }

    @Override
    protected boolean isFinishAinm() {
        return false;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        initView();
        // Registering here lets AppManager finish this same activity from onClick.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void onClick(View v) {

        // Only the quit button is handled. Other ids do nothing.
        switch (v.getId()) {
            case R.id.quit_button:
                AppManager.getAppManager().finishActivity(this);
                break;
        }

    }
}
