/*
 * Runs a step-by-step voice calibration with one non-swipeable page per string in
 * voice_learning_text, each an FG_VoiceLearning given its text and the microphone count read from
 * the reserved metazone. A page moves to the next only when its fragment calls onLearnFinish.
 * Recording is restarted after each page or failure unless the activity is being destroyed.
 * RecordUtils callbacks (start, stop, volume, result, init) are routed to whichever fragment the
 * adapter reports as current. After the last page the learning state is saved and a dialog closes
 * the activity; a close-system-dialogs broadcast also closes it.
 */
package com.cyrolor.stub.speech2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cyrolor.AppManager;
import com.cyrolor.adapter.BaseFragmentPagerAdapter;
import com.cyrolor.fragment.BaseFragmentActivity;
import com.cyrolor.stub.speech2.ui.fragment.FG_VoiceLearning;
import com.cyrolor.uibase.BaseViewPager;
import com.cyrolor.uibase.PublicDialog;
import com.cyrolor.utils.Logcat;
import com.autochips.metazone.AtcMetazone;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.RecordUtils;

/****************************************************************************************
 * FileName: ACT_VoiceLearning.java
 *
 * Description: Voice learning function
 ****************************************************************************************/

public class ACT_VoiceLearning extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Position in the reserved metazone buffer whose byte gives the microphone count; it must stay
     * below MAX_META_LEN, so here it is the last of the 54 bytes read.
     */
    private final static int META_P_MIC = 53;//指向Mic阵列个数的电磁指针
    /**
     * Size of the buffer filled by readreserved in getMicCount.
     */
    private final static int MAX_META_LEN = 54;//电磁地址长度

    private BaseViewPager mViewPager = null;
    private BaseFragmentPagerAdapter mFragmentAdapter = null;
    private String[] mVoiceLearnings = null;
    /**
     * Set only after the last page succeeds; clickQuit uses it to decide whether to ask for
     * confirmation.
     */
    private boolean mIsLearningFinish = false;
    /**
     * Set first in onDestroy so that recorder or fragment callbacks arriving during teardown do
     * not restart recording.
     */
    private boolean mIsQuitActivity = false;


    /**
     * Registered in registerHomeKeyReceiver and unregistered in onDestroy;
     * ACTION_CLOSE_SYSTEM_DIALOGS is sent when the user presses Home or opens recent apps, so
     * leaving the screen ends the calibration.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                AppManager.getAppManager().finishActivity(ACT_VoiceLearning.this);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        return R.layout.activity_voice_learning;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Registering with AppManager lets every finishActivity call below close this instance.
        AppManager.getAppManager().addActivity(this);
        mIsQuitActivity = false;
        mViewPager = (BaseViewPager) findViewById(R.id.voice_learning_view_page);

        findViewById(R.id.quit_button).setOnClickListener(this);

        mVoiceLearnings = getResources().getStringArray(R.array.voice_learning_text);

        mFragmentAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), this);
        mIsLearningFinish = false;

        // Read once and passed to every page.
        int nMicCount = getMicCount();

        // Fragments are added in array order, so the nPage a fragment reports is expected to equal
        // its pager position.
        for (int i = 0; i < mVoiceLearnings.length; i++) {
             FG_VoiceLearning fragment = new FG_VoiceLearning();
            fragment.setData(mVoiceLearnings[i]);
            fragment.setMicCount(nMicCount);

            fragment.setVoiceLearningInterface(new FG_VoiceLearning.FGVoiceLearningInterface() {

                @Override
                public void onLearnFinish(int nPage) {
                    Logcat.d("nPage:" + nPage);
                    // With three texts, pages 0 and 1 move to pages 1 and 2 and record again; page
                    // 2 equals length - 1 and takes the finish branch.
                    if (nPage < mVoiceLearnings.length - 1) {
                        mViewPager.setCurrentItem(nPage + 1);
                        if (!mIsQuitActivity) {
                            RecordUtils.getInstance().startRecording();
                        }
                    } else {
                        // Saved before the dialog opens, so the finished state is kept however the
                        // activity then closes.
                        CacheUtils.getInstance().saveVoiceLearningState(true);
                        mIsLearningFinish = true;
                        // Both buttons close the activity, since nothing is left to learn.
                        showMessageDialog(R.string.calibration_finish, 1, new PublicDialog.DialogCallBack() {
                            @Override
                            public void onClickSure() {
                                AppManager.getAppManager().finishActivity(ACT_VoiceLearning.this);
                            }

                            @Override
                            public void onClickCancel() {
                                AppManager.getAppManager().finishActivity(ACT_VoiceLearning.this);
                            }
                        });
                    }
                }

                @Override
                public void onLearnFail() {
                    Logcat.d("onLearnFail");
                    // A failed attempt stays on the same page and simply records again.
                    if (!mIsQuitActivity) {
                        RecordUtils.getInstance().startRecording();
                    }
                }
            });
            mFragmentAdapter.addFragment(fragment);
        }
        mViewPager.setAdapter(mFragmentAdapter);
        // Swiping is off, so onLearnFinish is the only way to change pages.
        mViewPager.setScroolable(false);

        // Every callback looks up the adapter's current page at call time and skips it if getItem
        // returns null.
        RecordUtils.getInstance().setRecordInterface(new ManageQuavador.VoiceLearningInterface() {
            @Override
            public void stopRecord() {
                FG_VoiceLearning fragment = (FG_VoiceLearning) mFragmentAdapter.getItem(mFragmentAdapter.getCurPager());
                if (fragment != null) {
                    fragment.onStopSpeack();
                }
                Logcat.d("stopRecord");
            }

            @Override
            public void startRecord() {
                FG_VoiceLearning fragment = (FG_VoiceLearning) mFragmentAdapter.getItem(mFragmentAdapter.getCurPager());
                if (fragment != null) {
                    fragment.onStartSpeack();
                }
                Logcat.d("startRecord");
            }

            @Override
            public void onVolume(float fVolume) {
                FG_VoiceLearning fragment = (FG_VoiceLearning) mFragmentAdapter.getItem(mFragmentAdapter.getCurPager());
                if (fragment != null) {
                    fragment.onMicVolume(fVolume);
                }
            }

            @Override
            public void onResult(String result) {
                FG_VoiceLearning fragment = (FG_VoiceLearning) mFragmentAdapter.getItem(mFragmentAdapter.getCurPager());
                if (fragment != null) {
                     fragment.onResult(result);
                }
                Logcat.d("result:" + result);
            }

            @Override
            public void onInitFinish(boolean isInitSuccess) {
                // Once the activity is quitting, the init result is ignored so no recording
                // starts.
                if (!mIsQuitActivity) {
                    boolean isStart  =RecordUtils.getInstance().startRecording();
                    // If recording cannot start, the dialog offers only a way out; its cancel
                    // button leaves the screen open but not recording.
                    if (!isStart) {
                        showMessageDialog(R.string.init_error, 1, new PublicDialog.DialogCallBack() {
                            @Override
                            public void onClickSure() {
                                AppManager.getAppManager().finishActivity(ACT_VoiceLearning.this);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                    } else {
                        // Wave drawing starts only after recording has actually started.
                        FG_VoiceLearning fragment = (FG_VoiceLearning) mFragmentAdapter.getItem(mFragmentAdapter.getCurPager());
                        if (fragment != null) {
                            fragment.startDrawWave();
                        }
                    }
                }
            }
        });


        registerHomeKeyReceiver();
    }

    @Override
    protected void onDestroy() {
        // Set before the recorder is removed, so late callbacks see the quit state.
        mIsQuitActivity = true;
        // Drops the recorder singleton, so a later visit builds a new one.
        RecordUtils.removeInstance();
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit_button:
                clickQuit();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isFinishAinm() {
        return false;
    }

    private void clickQuit() {
        // Once learning is finished, quit closes at once; otherwise a confirmation is shown, and
        // cancel keeps the user on the current page.
        if (mIsLearningFinish) {
            AppManager.getAppManager().finishActivity(this);
        } else {
            showMessageDialog(R.string.learning_not_finish, new PublicDialog.DialogCallBack() {
                @Override
                public void onClickSure() {
                    AppManager.getAppManager().finishActivity(ACT_VoiceLearning.this);
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
    }

    /**
     * 功能：获取Mic个数
     * 返回：Mic个数的字节值
     */
    private int getMicCount() {

        // Reads the reserved bytes and returns the one at META_P_MIC; a Java byte is signed, so
        // the result lies between -128 and 127.
        byte[] metabuf = new byte[MAX_META_LEN];
        AtcMetazone.readreserved(metabuf, metabuf.length);
        return metabuf[META_P_MIC];
    }

    /**
     * Paired with unregisterReceiver in onDestroy; it runs at the end of onViewCreated.
     */
    private void registerHomeKeyReceiver() {
        final IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, homeFilter);
    }
}
