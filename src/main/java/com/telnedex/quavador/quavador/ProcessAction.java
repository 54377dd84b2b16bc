/*
 * Turns speech-recognition results into device actions and spoken replies. parseResultJson copies
 * one semantic JSON reply into per-request fields, and processAction runs an ordered chain of
 * keyword, domain and foreground-package tests in which the first match wins. It returns a
 * RESULT_* code, which parseJsonString turns into speakContent/showMessage calls on the host's
 * ProcessActionInterface. Media keys, mute, local music playback and dialing are only recorded in
 * mIsWaitActivityFinishDoAction and mCurDoActionMode, and the host must call onFinishVoiceActivity
 * to run them. The constructor registers a receiver for result text from other components, so
 * unregisterReceiver must be called once when the host is done.
 */
package com.telnedex.quavador.quavador;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cyrolor.AppManager;
import com.cyrolor.GlaNative;
import com.cyrolor.hanzi.HanziToPinyinUtil;
import com.cyrolor.stub.speech2.DialogActivity;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.quavador.util.AppNameUtils;
import com.telnedex.quavador.quavador.util.BroadcastUtils;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.ChatUtils;
import com.telnedex.quavador.quavador.util.GaodeMapUtils;
import com.telnedex.quavador.quavador.util.LocalDataUtils;
import com.telnedex.quavador.quavador.util.NameUtils;
import com.telnedex.quavador.quavador.util.NetworkUtil;
import com.telnedex.quavador.quavador.util.SystemInfoUtils;
import com.telnedex.quavador.quavador.util.TextNumberUtils;
import com.telnedex.quavador.quavador.util.TulingUtils;
import com.telnedex.quavador.quavador.util.VolumeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The m-prefixed String fields below hold the state of one request only: parseResultJson resets
 * each of them to "" before parsing. mSelectApp, mSelectInfoList, the timeout counters and the
 * deferred-action fields persist across requests.
 */
public class ProcessAction {
    private final String TAG = getClass().getName();

    /**
     * Message type for showMessage when the text is the user's recognized words; parseJsonString
     * passes INT_RESULT for the assistant's reply.
     */
    public static final int INT_CMD = 1;

    /**
     * Broadcast sent when a candidate app is picked by voice rather than by tapping, so the open
     * chooser dialog is closed.
     */
    private final String STRING_CLOSE_DIALOG_BROADCAST = "com.speech.action.closedialog";

    /**
     * onFinishVoiceActivity sends this action for ACTION_PHONE_MODE, with the number to dial as a
     * one-element String array under the "XYSOSPHONENUM" extra.
     */
    private final String PHONE_ACTION_BROADCAST = "SOSActivity.action.BROADCAST";

    /**
     * The only action the constructor's filter registers, so it is the only broadcast
     * ActionReceiverProcessAction receives.
     */
    private final String STRING_QUERY_RESULT_BROADCAST = "com.speech.action.receivedata";

    /**
     * Used for resources, broadcasts and starting activities. Most intents started here carry
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    private Context mContext = null;

    private ProcessActionInterface mProcessInterface = null;

    /**
     * Registered in the constructor and released only through unregisterReceiver.
     */
    private ActionReceiverProcessAction mActionReceiver = null;

    /**
     * True while the chooser dialog for several matching apps is open. processAction then checks
     * the spoken input against the candidate names, and an ordinal phrase picks a candidate by
     * index. Cleared by a tap in the dialog or by a voice pick.
     */
    private boolean mSelectApp = false;

    /**
     * Counts consecutive "no speech" errors in processSpeechError. The host can reset it through
     * resetSpeakTimeoutCount.
     */
    private int mSpeakTimeoutCount = 0;

    private ChatUtils mChatUtils = null;

    /**
     * Fallback answer source: parseJsonString sends the input here when processAction returns
     * RESULT_ERROR. Answers come back through the callback installed in the constructor.
     */
    private TulingUtils mTulingUtils = null;

    /**
     * Counts consecutive SPEACK_TIME_OUT results in parseResult. Every other kind of result resets
     * it to 0.
     */
    private int mTimeOutCount = 0;

    // 等待Activity退出后执行
    private boolean mIsWaitActivityFinishDoAction = false;

    // 当前状态
    private int mCurDoActionMode = 0;

    /**
     * Deferred-action codes stored in mCurDoActionMode and switched on in onFinishVoiceActivity.
     * Together with LOCAL_MUSIC_MODE they must stay distinct, because each one is a separate case.
     */
    private static final int ACTION_SWITCH_MODE = 1;

    private static final int ACTION_PREV_SOUND_MODE = 2;

    private static final int ACTION_NEXT_SOUND_MODE = 3;

    private static final int ACTION_PLAY_SOUND_MODE = 4;

    private static final int ACTION_PAUSE_SOUND_MODE = 5;

    /**
     * Dials mCachePhoneNumber once the voice activity has finished.
     */
    private static final int ACTION_PHONE_MODE = 6;

    /**
     * Applies mIsMute through setMuteState once the voice activity has finished.
     */
    private static final int ACTION_MUTE_VOLUME_MODE = 7;

    /**
     * Equal to the initial value of mCurDoActionMode. The mode is read only when the wait flag is
     * set, and each path that sets the flag also sets a mode.
     */
    private static final int LOCAL_MUSIC_MODE = 0;

    /**
     * Reply text chosen by processAction and its helpers. It is reset to "" at the start of each
     * processAction, and parseJsonString shows its server tip instead when the reply is still
     * empty.
     */
    private String mSpeakString;

    /**
     * Semantic action. Taken from post.sem first, then overwritten by semantics.request when that
     * request has a param object.
     */
    private String mAction;

    /**
     * App name from sem "appname", else sem "device", else the param key named by R.string.object.
     * Read by isCloseApp and isOpenApp paths.
     */
    private String mAppname;

    /**
     * Read from the same sem "action" key as mAction. It differs in two ways: the param operator
     * key fills it only when it is empty, and the request-level action never overwrites it.
     * isNextSong, isPreSong, isOpenApp and isCloseApp read it.
     */
    private String mDoing;

    private String mDomain;

    /**
     * The first non-empty value among four param keys: end name, destination address, destination
     * type and POI name.
     */
    private String mEndPlaceName;

    /**
     * Input text, falling back to mRec when empty. For non-cloud results processAction replaces it
     * with mRec.
     */
    private String mInput;

    private String mInputPinyin;

    /**
     * callPhone tries this first, before the person name and the number.
     */
    private String mOperatorsName;

    private String mPhoneName;

    private String mPhoneNumber;

    /**
     * Read from the first POI-name param key, or from the second when the first is empty.
     */
    private String mPoiName;

    /**
     * Radio frequency text. openLocalRadio treats a value starting with "FM" as FM, and any other
     * value as AM after removing "AM".
     */
    private String mRadioFreq;

    /**
     * Raw recognized text. parseJsonString later overwrites it with the server tip string when the
     * result is not an error.
     */
    private String mRec;

    private String mSingerName;

    private String mSongName;

    /**
     * Volume request: "+", "-", "max", "min", or a decimal level, handled in that order in
     * processAction.
     */
    private String mVolumeControl;

    /**
     * Paths found by openLocalMusic and read by startLocalMusic after the voice activity finishes.
     * Null means the local player opens without a list.
     */
    private String[] mLocalMusicPaths = null;

    /**
     * Used as the online search term when the local music activity cannot be started.
     */
    private String mLocalMusicName = "";

    /**
     * Number stored by callPhoneByNumber and sent in onFinishVoiceActivity.
     */
    private String mCachePhoneNumber = "";

    private boolean mIsMute = false;

    private GaodeMapUtils mGaodeMapUtils = null;

    /**
     * Recursion guard. queryOnlineMusic can call gotoLocalMusic, which through openLocalMusic can
     * call queryOnlineMusic again. While this flag is set, the nested call skips the local branch
     * and goes straight to the online player.
     */
    private boolean mIsLocalMusicFallback = false;

    /**
     * Callbacks into the host's voice UI. Every spoken reply, message and view change leaves this
     * class through these methods.
     */
    public interface ProcessActionInterface {
        /**
         * In this file, RESULT_START_RECORD replies pass true and RESULT_HIDE_VIEW replies pass
         * false as the second argument.
         */
        void speakContent(String content, boolean isListenerVoice);

        /**
         * type is INT_CMD for the user's words or INT_RESULT for replies.
         */
        void showMessage(String content, int type);

        void setMuteState(boolean isMute);

        void showVoicePageView();

        void onStartRecord();

        /**
         * The receiver passes its showSelectedButton flag as the first argument and its
         * isMonitoring flag as the second. callPhone passes (false, false, 0).
         */
        void showButton(boolean isViewToast, boolean isShowButton, int countDown);

        void onUpdateWakeUpName();

        void setSpeakRate(float speakRate);

        void onHideView();
    }

    /**
     * Pairs with the registration in the constructor. Android throws IllegalArgumentException when
     * a receiver that is not registered is unregistered, so this must be called exactly once.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mActionReceiver);
    }

    // 0 不处理1.显示结果，2.显示结果，开启监听
    private static final int RESULT_HIDE_VIEW = 0;

    /**
     * parseJsonString shows the reply but speaks nothing.
     */
    private static final int RESULT_SHOW_VIEW = 1;

    /**
     * parseJsonString speaks the reply with listening turned on, so the user can answer.
     */
    private static final int RESULT_START_RECORD = 2;

    /**
     * No rule matched or a value could not be parsed. parseJsonString then speaks a searching
     * prompt and hands mInput to mTulingUtils.
     */
    private static final int RESULT_ERROR = -1;

    // 识别
    public static final int INT_IDENTIFY = 3;

    /**
     * After 3 timeouts in a row, parseResult says goodbye without listening and resets the count.
     */
    private static final int MAX_TIMEOUT_COUNT = 3;

    // 内部
    public static final int INT_RESULT = 0;

    // 提示
    public static final int INT_TIP = 2;

    /**
     * Registers the receiver immediately, so every instance must later call unregisterReceiver.
     */
    public ProcessAction(Context context, ProcessActionInterface callback) {
        mContext = context;
        mProcessInterface = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(STRING_QUERY_RESULT_BROADCAST);
        mActionReceiver = new ActionReceiverProcessAction();
        mContext.registerReceiver(mActionReceiver, filter);
        // Gives mSelectInfoList a non-null list. openApkByAppInfoList clears and refills it in
        // place, and processAction and the dialog callback index into it.
        mSelectInfoList = GlaNative.getInstallAppInfo(context);
        mGaodeMapUtils = new GaodeMapUtils();
        mChatUtils = new ChatUtils(context);
        mTulingUtils = new TulingUtils(context, new TulingUtils.TulingCallback() {

            @Override
            public void onSpeackText(String strSpeak, boolean isHideVoicePage) {
                // Answers that arrive while the voice view is hidden are dropped. isHideVoicePage
                // is inverted into the listen-after-speaking flag.
                if (CacheUtils.getInstance().getViewShowState()) {
                    mProcessInterface.speakContent(strSpeak, !isHideVoicePage);
                    mProcessInterface.showMessage(strSpeak, INT_RESULT);
                }
            }
        });
    }

    public void wakeUpAction() {
        // Shows the page before starting to record, so the view is up when listening begins.
        mProcessInterface.showVoicePageView();
        mProcessInterface.onStartRecord();
    }

    public void resetSpeakTimeoutCount() {
        mSpeakTimeoutCount = 0;
    }

    /**
     * errString must be non-null, because equals is called on it. Only the no-speech error changes
     * the counter. Any other error string speaks the init-error tip without listening and leaves
     * the count unchanged.
     */
    public void processSpeechError(String errString) {
        Logcat.i(TAG, "---->processSpeechError<----");
        if (errString.equals(mContext.getString(R.string.tip_error_no_speak))) {
            mSpeakTimeoutCount++;
            // Example: no-speech errors 1, 2 and 3 each speak the first timeout tip with listening
            // on. The 4th speaks the second tip without listening and sets the count back to 0.
            if (mSpeakTimeoutCount == 4) {
                mSpeakTimeoutCount = 0;
                String text = mContext.getString(R.string.tip_timeout2_speak);
                mProcessInterface.showMessage(text, INT_RESULT);
                mProcessInterface.speakContent(text, false);
            } else {
                String text = mContext.getString(R.string.tip_timeout1_speak);
                mProcessInterface.showMessage(text, INT_RESULT);
                mProcessInterface.speakContent(text, true);
            }
        } else {
            // 网络问题
            String text = mContext.getString(R.string.tip_error_init_speak);
            mProcessInterface.showMessage(text, INT_RESULT);
            mProcessInterface.speakContent(text, false);
        }
    }

    /**
     * Relays result text from other components to the voice UI. While the view is hidden, the only
     * effect is onHideView, when a hideVoice extra is present and false.
     */
    private class ActionReceiverProcessAction extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!CacheUtils.getInstance().getViewShowState()) {
                if (intent.hasExtra("hideVoice")) {
                    // The default of true only applies if the extra exists but is not a boolean,
                    // because hasExtra was already checked.
                    boolean isHideVoice = intent.getBooleanExtra("hideVoice", true);
                    if (!isHideVoice) {
                        mProcessInterface.onHideView();
                    }
                }
                return;
            }

            // Reads content, hideVoice, showSelectedButton, timeCount and isMonitoring from the
            // extras. Each flag defaults to false or 0 when its extra is missing.
            if (STRING_QUERY_RESULT_BROADCAST.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String content = bundle.getString("content");
                    // 是否隐藏语音界面
                    boolean isHideVoice = false;
                    // hasExtra is checked on the intent while the value is read from the bundle.
                    // Both see the same extras.
                    if (intent.hasExtra("hideVoice")) {
                        isHideVoice = bundle.getBoolean("hideVoice");
                    }
                    // 显示按钮
                    boolean isShowButton = false;
                    int nCount = 0;
                    if (intent.hasExtra("showSelectedButton")) {
                        isShowButton = bundle.getBoolean("showSelectedButton");
                    }
                    if (intent.hasExtra("timeCount")) {
                        nCount = bundle.getInt("timeCount");
                    }

                    // 唤醒
                    boolean isMonitoring = false;
                    if (intent.hasExtra("isMonitoring")) {
                        isMonitoring = bundle.getBoolean("isMonitoring");
                    }

                    if (mProcessInterface != null) {
                        mProcessInterface.showButton(isShowButton, isMonitoring, nCount);
                    }

                    Logcat.d("isHideVoice:" + isHideVoice + " content:" + content);
                    // hideVoice with no content just hides the view. Otherwise the content is
                    // shown and spoken, with listening on unless hideVoice is true. The content
                    // may be null here.
                    if (isHideVoice && TextUtils.isEmpty(content)) {
                        mProcessInterface.onHideView();
                    } else {
                        onShowMessage(content, isHideVoice);
                    }
                }
            }
        }
    }

    /**
     * Candidates for the current chooser. openApkByAppInfoList, the dialog callback and
     * processAction's voice selection all share this list.
     */
    private ArrayList<GlaNative.AppInfo> mSelectInfoList;

    /**
     * Keeps the text after the open keyword and matches it as a substring of installed app names.
     * One match opens that app. Several matches open DialogActivity and return RESULT_START_RECORD
     * so the user can say a name. No match falls back to fixed packages by category, or sets the
     * "not found" reply.
     */
    private int openApkByAppInfoList(String action) {
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        ArrayList<GlaNative.AppInfo> mAppInfoList = GlaNative.getInstallAppInfo(mContext);
        int n = mAppInfoList.size();
        // split treats the resource text as a regular expression. Example: "<open>Maps" gives ["",
        // "Maps"], so curAppName is "Maps". Without the keyword the whole action is used, and with
        // the keyword twice only the middle piece is kept.
        String[] list = action.split(mContext.getString(R.string.apk_open_description));
        String curAppName;
        if (list.length < 2) {
            curAppName = action;
        } else {
            curAppName = list[1];
        }

        // Cleared so candidates from an earlier search do not remain in the list.
        if (mSelectInfoList != null) {
            mSelectInfoList.clear();
        }

        Logcat.d("curAppName:" + curAppName);
        for (int i = 0; i < n; i++) {
            String appName = mAppInfoList.get(i).appName;

            // Substring match: an empty curAppName, as when the action is "", matches every
            // installed app, and the chooser then lists them all.
            if (appName.contains(curAppName)) {
                isWaitSpeaker = RESULT_HIDE_VIEW;
                mSelectInfoList.add(mAppInfoList.get(i));
            }
        }

        int size = mSelectInfoList.size();
        if (size == 1) {
            openApk(mSelectInfoList.get(0).packageName);
        } else if (size > 1) {
            isWaitSpeaker = RESULT_START_RECORD;
            mSelectApp = true;
            // The callback stored in AppManager receives the tapped index. It clears mSelectApp,
            // opens the package when the index lies within the list, and hides the voice view.
            AppManager.getAppManager().setData(new DialogActivity.DialogCallback() {
                @Override
                public void onClick(int which) {
                    mSelectApp = false;
                    if (which < mSelectInfoList.size() && which >= 0) {
                        openApk(mSelectInfoList.get(which).packageName);
                    }
                    if (mProcessInterface != null) {
                        mProcessInterface.onHideView();
                    }
                }
            });
            Intent it = new Intent(mContext, DialogActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Parallel name and package arrays in mSelectInfoList order, so an index picked in the
            // dialog maps back to the same entry.
            String[] argNameValue = new String[size];
            String[] argPacketValue = new String[size];
            for (int j = 0; j < size; j++) {
                argNameValue[j] = mSelectInfoList.get(j).appName;
                argPacketValue[j] = mSelectInfoList.get(j).packageName;
            }
            it.putExtra("select_appname_list", argNameValue);
            it.putExtra("select_packet_list", argPacketValue);
            startActivity(it);
            mSpeakString = mContext.getString(R.string.tip_find_app_speak);
        } else {
            // Category fallbacks are tried in this order: local radio, net radio, video, then the
            // player and phone keywords. The last two are tested against the full action, not
            // curAppName.
            if (AppNameUtils.isLocalRadio(curAppName, mContext)) {
                openApk("com.cyrolor.stub.localradio");
            } else if (AppNameUtils.isNetRadio(curAppName, mContext)) {
                openApk("com.cyrolor.stub.newonlineradio");
            } else if (AppNameUtils.isVideo(curAppName, mContext)) {
                openApk("com.cyrolor.stub.video");
            } else if (action.contains(getString(R.string.app_player))) {
                openApk("com.cyrolor.stub.localmusic");
            } else if (action.contains(getString(R.string.apk_phone))) {
                startBluetooth();
            } else {
                mSpeakString = getString(R.string.apk_not_find);
            }
        }
        return isWaitSpeaker;
    }

    // 解析Json
    @SuppressWarnings("deprecation")
    private int processAction(String strResult, boolean isCloud) {
        // Returns one RESULT_* code. The branches form a single if-else chain and the first match
        // wins, so reordering them changes what a phrase does. Several conditions (map control,
        // navigation, app switching, brightness, confirm/cancel, listen detection) perform their
        // action while being tested.
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        // Reset so that an empty reply afterwards means no branch produced custom text.
        mSpeakString = "";
        parseResultJson(strResult);
        Logcat.d("mInput: " + mInput);
        // Cleared on every request, so a deferred action from an earlier request does not run when
        // the activity finishes. The branches below set it again.
        mIsWaitActivityFinishDoAction = false;
        // For local recognition the raw recognized text is used instead of the parsed input.
        if (!isCloud) {
            mInput = mRec;
        }

        Logcat.d("mInput: " + mInput + " mSelectApp:" + mSelectApp);
        // While the chooser is open, an exact app-name match picks that app, closes the dialog by
        // broadcast and returns RESULT_HIDE_VIEW.
        if (mSelectApp) {
            for (int i = 0; i < mSelectInfoList.size(); i++) {
                if (mInput.equals(mSelectInfoList.get(i).appName)) {
                    mSelectApp = false;
                    sendBroadcastByName(STRING_CLOSE_DIALOG_BROADCAST);
                    openApk(mSelectInfoList.get(i).packageName);
                    return isWaitSpeaker;
                }
            }
        }

        Logcat.d("---------------");
        // Empty input skips the whole chain: the "not heard" tip is spoken with listening on.
        if (!TextUtils.isEmpty(mInput)) {
            // Input starting with any entry of the action_none_s array ends the session: the
            // goodbye reply is spoken without listening.
            String[] nots = mContext.getResources().getStringArray(R.array.action_none_s);
            for (String not : nots) {
                if (mInput.startsWith(not)) {
                    mSpeakString = getString(R.string.tip_bye_bye);
                    return isWaitSpeaker;
                }
            }

            // Read once for the chain. Some branches read the foreground package again because
            // their own actions may change it.
            String topPacketName = SystemInfoUtils.getTopPackageName(mContext);
            // Pinyin lets the screen checks match by sound, whatever characters the recognizer
            // produced.
            String pinyin = HanziToPinyinUtil.getPinYin(mInput);
            Logcat.d("topPacketName:" + topPacketName + " mDomain:" + mDomain);
            // 处理控制部分
            if (mInput.contains(mContext.getString(R.string.wifi))) {
                if (mInput.contains(mContext.getString(R.string.action_turn_on))) {
                    NetworkUtil.setWifiEnabled(true, mContext);
                } else if (mInput.contains(mContext.getString(R.string.action_close))) {
                    NetworkUtil.setWifiEnabled(false, mContext);
                } else {
                    isWaitSpeaker = RESULT_ERROR;
                }
            } else if (isColseScreen(mInput, pinyin) && !isOpenScreen(mInput, pinyin)) {
                SystemInfoUtils.setBackLightLevel(2);
            } else if (isOpenScreen(mInput, pinyin)) {
                SystemInfoUtils.setBackLightLevel(0);
            } else if (isOpenVolume(mInput)) {
                mIsMute = false;
                mCurDoActionMode = ACTION_MUTE_VOLUME_MODE;
                mIsWaitActivityFinishDoAction = true;
            } else if (isColseVolume(mInput)) {
                mIsMute = true;
                mCurDoActionMode = ACTION_MUTE_VOLUME_MODE;
                mIsWaitActivityFinishDoAction = true;
            } else if (isControlGaodeMap(topPacketName)) {

            } else if (isCloseApp()) {
                // The closed-app text returned by closeApk is not used here.
                closeApk(mAppname);
            } else if (isOpenApp()) {
                isWaitSpeaker = openApkByAppInfoList(mAppname);
            } else if (mInput.startsWith(getString(R.string.apk_return_description))
                    || mInput.startsWith(getString(R.string.apk_shut_description))
                    || mInput.startsWith(getString(R.string.apk_close_des))
                    || mInput.startsWith(getString(R.string.apk_gun_description))) {
                closeApk("");
                Logcat.d("closeApk:" + mAction);
            } else if (mInput.contains(mContext.getString(R.string.hide_page_description))) {
                // 隐藏语音界面
            } else if (isChangeNaviInterface(mInput)) {
                // 导航界面
            } else if (isChangeHome(mInput)) {
                // 切回主界面
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is required here because the context is not necessarily an Activity.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
                mSpeakString = getString(R.string.goto_luanchered);
            } else if (isChangeMusicPage(mInput)) {
                // 切回音乐界面
                Logcat.i("goto music interface!!");
                // A running online player is preferred, then a running local player. When neither
                // is running, the online player is opened.
                if(SystemInfoUtils.runingApk("com.cyrolor.stub.newonlinemusic", mContext)){
                    openApk("com.cyrolor.stub.newonlinemusic");
                } else if (SystemInfoUtils.runingApk("com.cyrolor.stub.localmusic", mContext)) {
                    openApk("com.cyrolor.stub.localmusic");
                } else {
                    // 两者都没运行则
                    openApk("com.cyrolor.stub.newonlinemusic");
                }
                
                mSpeakString = getString(R.string.gotoed_music);
            } else if (isChangeAppInterface(mInput)) {
                // 切回APP界面
            } else if (isPlay(topPacketName)) {
                // Play and pause are deferred until the voice activity has finished.
                mIsWaitActivityFinishDoAction = true;
                mCurDoActionMode = ACTION_PLAY_SOUND_MODE;
                Logcat.d("play");
            } else if (isStop(topPacketName)) {
                mIsWaitActivityFinishDoAction = true;
                mCurDoActionMode = ACTION_PAUSE_SOUND_MODE;
                Logcat.d("pause");
            } else if (mInput.contains(mContext.getString(R.string.action_play_next_page_description))) {
                // Page commands return RESULT_START_RECORD, so the user can keep paging without
                // waking the assistant again.
                sendBroadcastByCmd("command", "nextpage");
                isWaitSpeaker = RESULT_START_RECORD;
                Logcat.d("nextpage");
            } else if (mInput.contains(mContext.getString(R.string.action_play_pre_page_description))) {
                sendBroadcastByCmd("command", "prepage");
                isWaitSpeaker = RESULT_START_RECORD;

                Logcat.d("prepage");
            } else if (isNextSong(mInput)) {
                // 下一首
                mIsWaitActivityFinishDoAction = true;
                // Driven by mDoing rather than by text matching, and deferred until the activity
                // has finished.
                mCurDoActionMode = ACTION_NEXT_SOUND_MODE;
                Logcat.d("next sond");
            } else if (isPreSong(mInput)) {
                // 上一首
                mIsWaitActivityFinishDoAction = true;
                mCurDoActionMode = ACTION_PREV_SOUND_MODE;
                Logcat.d("pre sond");
            } else if (!TextUtils.isEmpty(mVolumeControl)) {
                // Steps are ±2. Example: "12" sets level 12 when the maximum is at least 12. "-1"
                // gets the out-of-range reply, and text that is not a number lands in the catch
                // and returns RESULT_ERROR.
                if (TextUtils.equals(mVolumeControl, "+")) {
                    VolumeUtils.getInstance().changeVolume(2);
                    mSpeakString = getString(R.string.volume_added) + VolumeUtils.getInstance().getCurrentVolume();
                } else if (TextUtils.equals(mVolumeControl, "-")) {
                    VolumeUtils.getInstance().changeVolume(-2);
                    mSpeakString = getString(R.string.volume_deled) + VolumeUtils.getInstance().getCurrentVolume();
                } else if (TextUtils.equals(mVolumeControl, "max")) {
                    VolumeUtils.getInstance().setVolume(VolumeUtils.getInstance().getMaxVolume());
                    mSpeakString = getString(R.string.volume_added) + VolumeUtils.getInstance().getCurrentVolume();
                } else if (TextUtils.equals(mVolumeControl, "min")) {
                    VolumeUtils.getInstance().setVolume(0);
                    mSpeakString = getString(R.string.volume_deled) + VolumeUtils.getInstance().getCurrentVolume();
                } else {
                    try {
                        int nVolume = Integer.valueOf(mVolumeControl);
                        if (nVolume >= 0 && nVolume <= VolumeUtils.getInstance().getMaxVolume()) {
                            VolumeUtils.getInstance().setVolume(nVolume);
                            mSpeakString = getString(R.string.volume_been_transferre)
                                    + VolumeUtils.getInstance().getCurrentVolume();
                        } else {
                            mSpeakString = getString(R.string.volume_out_of_range);
                        }
                    } catch (Exception e) {
                        // Lets the chat fallback answer text that is not a number.
                        isWaitSpeaker = RESULT_ERROR;
                    }
                }
            } else if (mInput.contains(mContext.getString(R.string.action_high_volume_description))
                    && mInput.contains(getString(R.string.action_volume_description))) {
                // 最大音量
                VolumeUtils.getInstance().changeHightVolume();
                // The high and low branches require the generic volume word as well as the high or
                // low word.
                mSpeakString = getString(R.string.volume_added) + VolumeUtils.getInstance().getCurrentVolume();
            } else if (mInput.contains(mContext.getString(R.string.action_low_volume_description))
                    && mInput.contains(getString(R.string.action_volume_description))) {
                // 最小音量
                VolumeUtils.getInstance().changeLowVolume();
                mSpeakString = getString(R.string.volume_deled) + VolumeUtils.getInstance().getCurrentVolume();
            } else if (mInput.contains(mContext.getString(R.string.action_unit1_volume_description))
                    || mInput.contains(mContext.getString(R.string.action_unit2_volume_description))) {
                // 调节音量
                if (mInput.contains(mContext.getString(R.string.action_add_description))
                        || mInput.contains(getString(R.string.action_add))
                        || mInput.contains(getString(R.string.action_high_volume_description))
                        || mInput.contains(getString(R.string.action_hig))) {
                    // Used when a volume unit word appears. Add-type words raise by 2, reduce-type
                    // words lower by 2, and anything else returns RESULT_ERROR.
                    VolumeUtils.getInstance().changeVolume(2);
                    mSpeakString = getString(R.string.volume_added) + VolumeUtils.getInstance().getCurrentVolume();
                } else if (mInput.contains(mContext.getString(R.string.action_sub_description))
                        || mInput.contains(getString(R.string.action_sub))
                        || mInput.contains(getString(R.string.action_small))
                        || mInput.contains(getString(R.string.action_lower))) {
                    VolumeUtils.getInstance().changeVolume(-2);
                    mSpeakString = getString(R.string.volume_deled) + VolumeUtils.getInstance().getCurrentVolume();
                } else {
                    isWaitSpeaker = RESULT_ERROR;
                }
            } else if (isSetBrightness(mInput)) {
                // 亮度
                isWaitSpeaker = RESULT_START_RECORD;
                // isSetBrightness has already changed brightness and set the reply. Listening
                // stays on for follow-up requests.
                Logcat.d("isSetBrightness");
            } else if (isSureAndCacel(mInput)) {
                // isSureAndCacel has already broadcast "sure" or "cancel".
                Logcat.d("isSureAndCacel");
            } else if (mInput.startsWith(getString(R.string.action_the_description))) {
                // Ordinal phrases. If chiness2Int returns 3, idx is 2, which is the third
                // candidate. An index out of range opens nothing, but the dialog is still closed.
                if (mInput.contains(mContext.getString(R.string.action_unit2_description))
                        || mInput.contains(mContext.getString(R.string.action_unit1_description))) {
                    if (mSelectApp) {
                        mSelectApp = false;
                        sendBroadcastByName(STRING_CLOSE_DIALOG_BROADCAST);
                        int idx = TextNumberUtils.chiness2Int(mInput) - 1;
                        if (idx >= 0 && idx < mSelectInfoList.size()) {
                            openApk(mSelectInfoList.get(idx).packageName);
                        }
                    } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.voice_assistant2")) {
                        // 第一个
                        isWaitSpeaker = RESULT_SHOW_VIEW;
                        // The ordinal number is sent to the assistant package as the
                        // "switch_first" extra.
                        sendBroadcastToPacket("switch_first", TextNumberUtils.chiness2Int(mInput),
                                "com.cyrolor.stub.voice_assistant2");
                        Logcat.d("====================com.acloud.stub.voice_assistant2=======" + mInput);
                    } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.voice_phone")) {
                        // 第一个
                        isWaitSpeaker = RESULT_SHOW_VIEW;
                        sendBroadcastToPacket("switch_first", TextNumberUtils.chiness2Int(mInput),
                                "com.cyrolor.stub.voice_phone");
                    } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.localmusic")
                            || TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic")) {
                        // Switching in the music players is deferred. onFinishVoiceActivity
                        // re-reads the foreground package and mInput at that point.
                        mIsWaitActivityFinishDoAction = true;
                        mCurDoActionMode = ACTION_SWITCH_MODE;
                    } else {
                        // Re-read before sending, so the broadcast goes to whatever package is in
                        // front now.
                        topPacketName = SystemInfoUtils.getTopPackageName(mContext);
                        // 第一个
                        sendBroadcastToPacket("switch_first", TextNumberUtils.chiness2Int(mInput), topPacketName);
                    }
                }
            } else if (mDomain.equals(mContext.getString(R.string.apk_map_description))) {
                // Both the domain and the action must equal the map text before navigation starts.
                if (mAction.equals(mContext.getString(R.string.apk_map_description))) {
                    isWaitSpeaker = gotoNaviAssistant();
                }
            } else if (mInput.contains(mContext.getString(R.string.speak_hungry_description))
                    || mInput.contains(mContext.getString(R.string.action_dinner))) {
                // Index 1 is the same one gotoNaviAssistant uses for restaurant POIs.
                startMapAround(1);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            } else if (mInput.contains(mContext.getString(R.string.apk_open_description))) {
                isWaitSpeaker = openApkByAppInfoList(mInput);
            } else if (isLookVoide(mInput)) {
                openApk("com.cyrolor.stub.video");
            } else if (mInput.contains(mContext.getString(R.string.apk_news_description))) {
                queryNews("which_first", mInput);
            } else if (isListenDetection(mInput)) {
            } else if (isListenMusic(mInput)) {
                Logcat.d("mSingerName:" + mSingerName + " mSongName:" + mSongName);
                if (TextUtils.equals(topPacketName, "com.cyrolor.stub.localmusic")) {
                    isWaitSpeaker = gotoLocalMusic(true);
                } else if(TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic")) {
                    isWaitSpeaker = gotoOnlineMusic();
                } else {
                    if(NetworkUtil.isNetworkConnected(mContext)){
                        isWaitSpeaker = gotoOnlineMusic();
                    } else{
                        isWaitSpeaker = gotoLocalMusic(false);
                    }
                }

            } else if (mInput.contains(mContext.getString(R.string.apk_listen_description))
                    && mInput.contains(mContext.getString(R.string.point)) || mInput.contains(mContext.getString(R.string.fm))) {
                // && binds tighter than ||, so an FM word alone is enough, while the listen word
                // needs the point word with it.
                isWaitSpeaker = openLocalRadio();
            } else if (mInput.contains(mContext.getString(R.string.am))) {
                isWaitSpeaker = openLocalRadio();
            } else if (!TextUtils.isEmpty(mRadioFreq)) {
                // A frequency parsed from the semantics opens the radio even without a radio
                // keyword.
                isWaitSpeaker = openLocalRadio();
            } else if (mDomain.equals(mContext.getString(R.string.action_phone_description)) || mDomain.equals("phone")) {
                Logcat.d("mAction:" + mAction);
                // Phone-domain requests go to callPhone, which decides between a contact, a number
                // and handing off the input.
                isWaitSpeaker = callPhone(topPacketName);
            } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic")) {
                // With the online player in front, any unmatched input becomes a search.
                // gotoOnlineMusic's result is replaced by RESULT_SHOW_VIEW and the "searching"
                // reply.
                Logcat.d("mSingerName:" + mSingerName + " mSongName:" + mSongName);
                if(NetworkUtil.isNetworkConnected(mContext)){
                    gotoOnlineMusic();
                    mSpeakString = getString(R.string.searing);
                    isWaitSpeaker = RESULT_SHOW_VIEW;
                } else{
                    mSpeakString = getString(R.string.network_error_not_netmusic);
                }
            } else if (TextUtils.equals("com.cyrolor.stub.voice_assistant2", topPacketName)) {
                isWaitSpeaker = gotoNaviAssistant();
            } else if (SystemInfoUtils.topIsPhone(topPacketName)) {
                // With the dialer in front, a parsed name is used first, then a parsed number.
                // Otherwise the whole input is treated as a contact name.
                if (!TextUtils.isEmpty(mPhoneName)) {
                    isWaitSpeaker = callPhoneByName(mPhoneName);
                } else if (!TextUtils.isEmpty(mPhoneNumber)) {
                    isWaitSpeaker = callPhoneByNumber(mPhoneNumber);
                } else {
                    isWaitSpeaker = callPhoneByName(mInput);
                }
            } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.localmusic")) {
                Logcat.d("mSongName:" + mSongName + " mSingerName:" + mSingerName);
                isWaitSpeaker = gotoLocalMusic(true);
            } else if (TextUtils.equals(topPacketName, "com.cyrolor.stub.localradio")) {
                isWaitSpeaker = openLocalRadio();
            } else if (isAppName(mInput)) {
                // Only an exact installed app name gets here. The open keyword is prefixed so
                // openApkByAppInfoList's split recovers the name.
                isWaitSpeaker = openApkByAppInfoList(getString(R.string.apk_open_description) + mInput);
            } else if (mInput.contains(getString(R.string.how_old_are_you)) || mInput.contains(getString(R.string.how_old_are))) {
                // Chat answers keep listening so the conversation can go on.
                mSpeakString = mChatUtils.getFirstInstallTime();
                isWaitSpeaker = RESULT_START_RECORD;
            } else if (mInput.contains(getString(R.string.your_what_name)) || mInput.contains(getString(R.string.name))
                    && mInput.contains(getString(R.string.what))) {
                // && binds tighter than ||: either the your-name phrase alone, or the name word
                // together with the what word.
                mSpeakString = mChatUtils.getNameText();
                isWaitSpeaker = RESULT_START_RECORD;
            } else if (mInput.contains(getString(R.string.what_time))) {
                mSpeakString = mChatUtils.getTime();
                isWaitSpeaker = RESULT_START_RECORD;
            } else if (mInput.contains(getString(R.string.what_day)) || mInput.contains(getString(R.string.what_week))) {
                mSpeakString = mChatUtils.getDate();
                isWaitSpeaker = RESULT_START_RECORD;
            } else if (mInput.contains(getString(R.string.action_one_key_clean))) {
                // The "finished" reply is set right after the broadcast, without waiting for the
                // cleaning to complete.
                sendBroadcastByName("xy.onekeyclean.start");
                mSpeakString = getString(R.string.action_clean_finish);
            } else {
                // Unmatched input goes to the chat fallback in parseJsonString.
                isWaitSpeaker = RESULT_ERROR;
            }
        } else {
            mSpeakString = getString(R.string.tip_unlisten_speak);
            isWaitSpeaker = RESULT_START_RECORD;
        }
        return isWaitSpeaker;
    }

    private boolean isCloseApp() {
        // True only when the domain is app, opt or device control and the action is "close" or
        // mDoing equals the shut keyword.
        return (TextUtils.equals(mDomain, "app") || TextUtils.equals(mDomain, "opt") || TextUtils.equals(mDomain, getString(R.string.device_control)))
                && (TextUtils.equals("close", mAction) || TextUtils.equals(getString(R.string.apk_shut_description), mDoing));
    }

    private boolean isOpenApp() {
        // The same domain test as isCloseApp, with "open" or the open keyword instead.
        return (TextUtils.equals(mDomain, "app") || TextUtils.equals(mDomain, "opt") || TextUtils.equals(mDomain, getString(R.string.device_control)))
                && (TextUtils.equals("open", mAction) || TextUtils.equals(getString(R.string.apk_open_description), mDoing));
    }

    /**
     * Does nothing for "resume" and returns RESULT_HIDE_VIEW. Otherwise it searches singer and
     * song together, then singer alone, then song alone, then the whole input. It relies on
     * parseResultJson having made both names non-null.
     */
    private int gotoOnlineMusic() {
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        if (!TextUtils.equals(mAction, "resume")) {
            if (!TextUtils.isEmpty(mSingerName) && !TextUtils.isEmpty(mSongName)) {
                isWaitSpeaker = queryOnlineMusic("which_first", mSongName, mSingerName);
            } else if (!mSingerName.equals("")) {
                isWaitSpeaker = queryOnlineMusic("which_first", mSingerName);
            } else if (!mSongName.equals("")) {
                isWaitSpeaker = queryOnlineMusic("which_first", mSongName);
            } else {
                isWaitSpeaker = queryOnlineMusic("which_first", mInput);
            }
        }
        return isWaitSpeaker;
    }

    /**
     * Builds the same search order as gotoOnlineMusic, but singer and song are joined with the
     * R.string.de text into a single local lookup key.
     */
    private int gotoLocalMusic(boolean isLocalMusicInterface) {
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        if (!TextUtils.equals(mAction, "resume")) {
            if (!TextUtils.isEmpty(mSingerName) && !TextUtils.isEmpty(mSongName)) {
                isWaitSpeaker = openLocalMusic(mSingerName + getString(R.string.de) + mSongName, isLocalMusicInterface);
            } else if (!mSingerName.equals("")) {
                isWaitSpeaker = openLocalMusic(mSingerName, isLocalMusicInterface);
            } else if (!mSongName.equals("")) {
                isWaitSpeaker = openLocalMusic(mSongName, isLocalMusicInterface);
            } else {
                isWaitSpeaker = openLocalMusic(mInput, isLocalMusicInterface);
            }
        }

        return isWaitSpeaker;
    }

    /**
     * Example: "FM97.5" becomes "97.5", and queryRadio gets ("fm", 975). "AM1026" gives ("am",
     * 1026). A value that fails to parse gives the out-of-range reply with RESULT_SHOW_VIEW.
     * mRadioFreq keeps the prefix-free text afterwards.
     */
    private int openLocalRadio() {
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        if (!TextUtils.isEmpty(mRadioFreq)) {
            if (mRadioFreq.startsWith("FM")) {
                mRadioFreq = mRadioFreq.replace("FM", "");
                try {
                    queryRadio("fm", (int) (Float.valueOf(mRadioFreq) * 10));
                } catch (Exception e) {
                    mSpeakString = getString(R.string.beyond_the_search_scope);
                    isWaitSpeaker = RESULT_SHOW_VIEW;
                }
            } else {
                mRadioFreq = mRadioFreq.replace("AM", "");
                try {
                    int freq = Integer.valueOf(mRadioFreq);
                    queryRadio("am", freq);
                } catch (Exception e) {
                    mSpeakString = getString(R.string.beyond_the_search_scope);
                    isWaitSpeaker = RESULT_SHOW_VIEW;
                }
            }
        } else if (10.0F > TextNumberUtils.radio2Float(mInput)) {
            if (mInput.contains(getString(R.string.search))) {
                sendBroadcastToApp(getString(R.string.search));
            } else {
                isWaitSpeaker = RESULT_START_RECORD;
                mSpeakString = getString(R.string.you_say_radio_freq);
            }
        } else {
            // A point word or a value below 500 means FM in tenths (88 becomes fm 880). Otherwise
            // the value is taken as AM as is (1026 becomes am 1026).
            float freq = TextNumberUtils.radio2Float(mInput);
            Logcat.d("freq:" + freq);
            if (mInput.contains(mContext.getString(R.string.point))) {
                queryRadio("fm", (int) (freq * 10));
            } else if (freq < 500.0F) {
                queryRadio("fm", (int) (freq * 10));
            } else {
                queryRadio("am", (int) freq);
            }
        }
        return isWaitSpeaker;
    }

    private boolean isPlay(String topPacketName) {
        // Needs an exact match of the whole input or rec text with the play phrase, and a music
        // player in front.
        return (TextUtils.equals(mInput, getString(R.string.action_play_description)) || TextUtils.equals(mRec,
                getString(R.string.action_play_description)))
                && (TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic") || TextUtils.equals(topPacketName,
                        "com.cyrolor.stub.localmusic"));
    }

    private boolean isStop(String topPacketName) {
        // Exact match with the pause or stop phrase, with a music player in front.
        return (TextUtils.equals(mInput, getString(R.string.action_pause_description)) || TextUtils.equals(mInput,
                getString(R.string.action_stop_description)))
                && (TextUtils.equals(topPacketName, "com.cyrolor.stub.newonlinemusic") || TextUtils.equals(topPacketName,
                        "com.cyrolor.stub.localmusic"));
    }

    // 导航
    private int gotoNaviAssistant() {
        // Returns RESULT_SHOW_VIEW on every path. Order: a parsed destination, then POI categories
        // mapped to around-search indices 0 to 3, then free POI text, then the whole input as the
        // destination.
        mSpeakString = getString(R.string.searing);
        int isWaitSpeaker;
        if (!TextUtils.isEmpty(mEndPlaceName)) {
            startMapPlace(mEndPlaceName);
            isWaitSpeaker = RESULT_SHOW_VIEW;
        } else if (!TextUtils.isEmpty(mPoiName)) {
            if (mPoiName.contains(mContext.getString(R.string.place_hotel_description))) {
                startMapAround(0);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            } else if (mPoiName.contains(mContext.getString(R.string.place_restaurant_description))) {
                startMapAround(1);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            } else if (mPoiName.contains(mContext.getString(R.string.place_scenic_description))) {
                startMapAround(2);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            } else if (mPoiName.contains(mContext.getString(R.string.place_cinema1_description))
                    || mPoiName.contains(mContext.getString(R.string.place_cinema2_description))) {
                startMapAround(3);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            } else {
                startMapAround(mPoiName);
                isWaitSpeaker = RESULT_SHOW_VIEW;
            }
        } else {
            startMapPlace(mInput);
            isWaitSpeaker = RESULT_SHOW_VIEW;
        }
        return isWaitSpeaker;
    }

    // 打开本地音乐
    private int openLocalMusic(String musicName, boolean isLocalMusicInterface) {
        // Paths found: they are stored and LOCAL_MUSIC_MODE is deferred. Empty name: the local
        // player starts now without a list. Not found: the online player searches when the network
        // is up. Offline, the local screen asks again with listening on, while other screens open
        // the local player.
        String[] paths = LocalDataUtils.getInstance().getPath(musicName);
        Logcat.d("paths:" + (paths != null ? paths.length : 0));
        int isWaitSpeaker = RESULT_HIDE_VIEW;

        // 本地存在
        if (null != paths && 0 != paths.length) {
            mLocalMusicPaths = paths;
            mIsWaitActivityFinishDoAction = true;
            mLocalMusicName = musicName;
            mCurDoActionMode = LOCAL_MUSIC_MODE;

        } else if (TextUtils.isEmpty(musicName)) {
            mLocalMusicPaths = null;
            startLocalMusic();
        } else {
            if (isLocalMusicInterface) {
                // 网络存在
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    queryOnlineMusic("which_first", musicName);
                    isWaitSpeaker = RESULT_SHOW_VIEW;
                } else {
                    isWaitSpeaker = RESULT_START_RECORD;
                    mSpeakString = getString(R.string.you_listen_who_music_and_which_first);
                }
            } else {
                // 网络存在
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    queryOnlineMusic("which_first", musicName);
                    isWaitSpeaker = RESULT_SHOW_VIEW;
                } else {
                    mLocalMusicPaths = null;
                    startLocalMusic();
                }
            }
        }

        return isWaitSpeaker;
    }

    // 切换到某个APP界面
    private boolean isChangeAppInterface(String input) {
        // Takes the text after the last go-home or go-to keyword, then cuts it before the first
        // page_list word. Example: "<goto>Radio<page>" becomes "Radio". It returns true only when
        // it opened an app, so the chain continues otherwise.
        if (input.contains(getString(R.string.action_gohome)) || input.contains(getString(R.string.action_goto))) {
            String[] results = input.split(getString(R.string.action_gohome));
            if (results.length != 0) {
                // split drops trailing empty pieces, so "Radio<goto>" gives ["Radio"]. Input equal
                // to the keyword gives an empty array, which the length check guards.
                input = results[results.length - 1];
            }

            results = input.split(getString(R.string.action_goto));
            if (results.length != 0) {
                input = results[results.length - 1];
            }

            String[] list = mContext.getResources().getStringArray(R.array.page_list);
            String apkName = "";
            for (int i = 0; i < list.length; i++) {
                if (input.contains(list[i])) {
                    String[] apks = input.split(list[i]);
                    if (apks.length != 0) {
                        // A page word at the very start leaves apks[0] empty, and the check below
                        // then falls back to the whole remainder.
                        apkName = apks[0];
                    }
                    break;
                }
            }

            Logcat.i(TAG, "apkName:" + apkName);
            if (TextUtils.isEmpty(apkName)) {
                apkName = input;
            }

            // Despite the variable name, this is the installed-app list. The first substring match
            // wins.
            ArrayList<GlaNative.AppInfo> runningApps = GlaNative.getInstallAppInfo(mContext);
            for (int i = 0; i < runningApps.size(); i++) {
                if (runningApps.get(i).appName.contains(apkName)) {
                    openApk(runningApps.get(i).packageName);
                    mSpeakString = getString(R.string.gotoed) + apkName;
                    return true;
                }
            }

            // 先打开导航界面
            if (apkName.contains(getString(R.string.apk_navigation_description))
                    || apkName.contains(getString(R.string.apk_map_description))) {
                // When no app name matched, any installed app whose name contains the navigation
                // or map word is opened instead.
                for (int i = 0; i < runningApps.size(); i++) {
                    if (runningApps.get(i).appName.contains(getString(R.string.apk_navigation_description))
                            || runningApps.get(i).appName.contains(getString(R.string.apk_map_description))) {
                        openApk(runningApps.get(i).packageName);
                        mSpeakString = getString(R.string.gotoed) + apkName;
                        return true;
                    }
                }
            }

            if (apkName.contains(getString(R.string.apk_radio_description))) {
                openApk("com.cyrolor.stub.localradio");
                mSpeakString = getString(R.string.gotoed) + apkName;
                return true;
            }
        }
        return false;
    }

    // 查看和打开播放视频
    private boolean isLookVoide(String input) {
        // Needs a look or play word together with a video word.
        return (input.contains(getString(R.string.action_look)) || input.contains(getString(R.string.action_play)))
                && (input.contains(getString(R.string.apk_video)) || input.contains(getString(R.string.apk_video_name)));
    }

    // 切换到导航界面
    private boolean isChangeNaviInterface(String input) {
        // Only input ending in a navigation app, interface or page word qualifies. It opens the
        // first installed app whose name contains the navigation or map word, and returns false
        // when there is none.
        if (input.endsWith(getString(R.string.navi_app)) || input.endsWith(getString(R.string.navi_interface))
                || input.endsWith(getString(R.string.navi_page))) {
            ArrayList<GlaNative.AppInfo> runningApps = GlaNative.getInstallAppInfo(mContext);
            for (int i = 0; i < runningApps.size(); i++) {
                if (runningApps.get(i).appName.contains(getString(R.string.apk_navigation_description))
                        || runningApps.get(i).appName.contains(getString(R.string.apk_map_description))) {
                    openApk(runningApps.get(i).packageName);
                    mSpeakString = getString(R.string.gotoed_navi);
                    return true;
                }
            }
        }
        return false;
    }

    // 是否返回主界面
    private boolean isChangeHome(String input) {
        return input.endsWith(getString(R.string.luancher_interface))
                || input.endsWith(getString(R.string.luachner_page));
    }

    private boolean isChangeMusicPage(String input) {
        // && binds tighter than ||: input ending in a music interface or page word, or input with
        // a go-home or go-to word plus the music word.
        return input.endsWith(getString(R.string.music_interface)) || input.endsWith(getString(R.string.music_page))
                || (input.contains(getString(R.string.action_gohome)) || input.contains(getString(R.string.action_goto)))
                && input.contains(getString(R.string.apk_music_description));
    }

    // 是否是控制亮度
    private boolean isSetBrightness(String input) {
        // Changes brightness while being tested and sets the reply. Example: brightness 120 after
        // the change gives level 120/50 + 1 = 3. Returns false for the brightness domain with any
        // action other than up or down.
        if (TextUtils.equals("brightness", mDomain)) {
            if (TextUtils.equals("up", mAction)) {
                SystemInfoUtils.addBrightness();
                if (SystemInfoUtils.MAX_BRIGHTNESS == SystemInfoUtils.getSystemBrightness()) {
                    mSpeakString = getString(R.string.brightness_added) + getString(R.string.max) + getHelpPromptSpeak();
                    return true;
                } else {
                    int nLevel = SystemInfoUtils.getSystemBrightness() / 50 + 1;
                    mSpeakString = getString(R.string.brightness_added) + nLevel + getHelpPromptSpeak();
                    return true;
                }
            } else if (TextUtils.equals("down", mAction)) {
                SystemInfoUtils.delBrightness();
                if (SystemInfoUtils.MIN_BRIGHTNESS == SystemInfoUtils.getSystemBrightness()) {
                    mSpeakString = getString(R.string.brightness_deled) + getString(R.string.min) + getHelpPromptSpeak();
                    return true;
                } else {
                    int nLevel = SystemInfoUtils.getSystemBrightness() / 50 + 1;
                    mSpeakString = getString(R.string.brightness_deled) + nLevel + getHelpPromptSpeak();
                    return true;
                }
            }
        }
        return false;
    }

    private String getHelpPromptSpeak() {
        // Starts with a full-width comma so the prompt reads as one sentence after the brightness
        // reply.
        return "，" + mChatUtils.getArrayString(R.array.help_prompt_speak);
    }

    // 是否是听音乐
    private boolean isListenMusic(String input) {
        // Music domain, action or word, or "music"/"play", counts as music unless the song name
        // equals a photo_list entry or the input contains one. Other input counts only when it
        // contains the play phrase.
        if (TextUtils.equals(mDomain, getString(R.string.apk_music_description))
                || TextUtils.equals(mAction, getString(R.string.apk_music_description))
                || mInput.contains(getString(R.string.apk_music_description))
                || TextUtils.equals(mDomain, "music") || TextUtils.equals(mAction, "play")) {
            String[] photoList = mContext.getResources().getStringArray(R.array.photo_list);
            for (int i = 0; i < photoList.length; i++) {
                // lastIndexOf != -1 is a plain containment test.
                if (TextUtils.equals(mSongName, photoList[i]) || -1 != mInput.lastIndexOf(photoList[i])) {
                    return false;
                }
            }
            return true;
        }
        return input.contains(getString(R.string.action_play_description));
    }

    // 打开网络电台或新闻
    private boolean isListenDetection(String input) {
        // Opens the radio, news or net radio package while being tested, so processAction's branch
        // body is empty.
        if (input.contains(getString(R.string.apk_listen_description)) || input.contains(getString(R.string.action_play))) {
            if (input.contains(getString(R.string.apk_radio_description))) {
                openApk("com.cyrolor.stub.localradio");
                return true;
            } else if (input.contains(getString(R.string.apk_news_description))) {
                openApk("com.cyrolor.stub.news");
                return true;
            } else if (input.contains(getString(R.string.apk_net_radio))) {
                openApk("com.cyrolor.stub.newonlineradio");
                return true;
            }
        }
        return false;
    }

    // 是否是上一首
    private boolean isPreSong(String input) {
        // Decides from mDoing alone, accepting the localized word or "prev". The input parameter
        // is not read.
        return TextUtils.equals(mDoing, getString(R.string.action_prev)) || TextUtils.equals(mDoing, "prev");
    }

    // 是否是下一首
    private boolean isNextSong(String input) {
        Logcat.d("mDoing:" + mDoing);
        return TextUtils.equals(mDoing, getString(R.string.action_next)) || TextUtils.equals(mDoing, "next");
    }

    private boolean isAppName(String input) {
        // Exact equality with an installed app name. Partial names are handled elsewhere.
        ArrayList<GlaNative.AppInfo> mAppInfoList = GlaNative.getInstallAppInfo(mContext);
        for (int i = 0; i < mAppInfoList.size(); i++) {
            String appName = mAppInfoList.get(i).appName;
            if (TextUtils.equals(input, appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the operator name, then the person name, then the number. Numbers are accepted only
     * with 3 to 12 characters: "12" is rejected with listening on, an 11-digit number is dialed.
     * With none of these, the input goes to the assistant package or the bluetooth screen opens.
     */
    private int callPhone(String topPacketName) {
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        if (!TextUtils.isEmpty(mOperatorsName)) {
            isWaitSpeaker = callPhoneByName(mOperatorsName);
        } else if (!mPhoneName.equals("")) {
            isWaitSpeaker = callPhoneByName(mPhoneName);
        } else if (!mPhoneNumber.equals("")) {
            if (mPhoneNumber.length() < 3 || mPhoneNumber.length() > 12) {
                isWaitSpeaker = RESULT_START_RECORD;
                mSpeakString = getString(R.string.action_number_error);
            } else {
                isWaitSpeaker = callPhoneByNumber(mPhoneNumber);
            }
        } else {
            // 无号码和联系人时把输入交给语音助手
            if (TextUtils.equals("com.cyrolor.stub.voice_assistant2", topPacketName)) {
                // Hides the chooser buttons before forwarding the raw input to the assistant
                // package.
                mProcessInterface.showButton(false, false, 0);
                isWaitSpeaker = RESULT_HIDE_VIEW;
                sendBroadcastToPacket("input", mInput, "com.cyrolor.stub.voice_assistant2");
            } else {
                // 去蓝牙
                startBluetooth();
                isWaitSpeaker = RESULT_START_RECORD;
                mSpeakString = getString(R.string.you_call_who);
            }
        }
        return isWaitSpeaker;
    }

    /**
     * Sent after the named media broadcasts in onFinishVoiceActivity, as a second path for the
     * same command.
     */
    private void sendKeyEvent(int keyCode) {
        Intent intent = new Intent("action.com.acloud.stub.sendkey");
        intent.putExtra("KEY_CODE", keyCode);
        mContext.sendBroadcast(intent);
    }

    private boolean isSureAndCacel(String input) {
        // Active only while the phone or assistant package is running. A short denial (under 4
        // characters starting with the no word) counts as cancel, so longer sentences that begin
        // with that word do not.
        if (SystemInfoUtils.runingApk("com.cyrolor.stub.voice_phone", mContext)
                || SystemInfoUtils.runingApk("com.cyrolor.stub.voice_assistant2", mContext)) {
            if (mInput.contains(mContext.getString(R.string.action_sure_description))
                    || TextUtils.equals(mInput, getString(R.string.action_yes))) {
                sendBroadcastByCmd("command", "sure");
                return true;
            } else if (mInput.contains(mContext.getString(R.string.action_cancel_description))
                    || mInput.length() < 4 && mInput.startsWith(getString(R.string.action_no))
                    || TextUtils.equals(mInput, getString(R.string.action_no_description)) || TextUtils.equals(input,
                            getString(R.string.action_not_open))) {
                sendBroadcastByCmd("command", "cancel");
                return true;
            }
        }
        return false;
    }

    private boolean isOpenVolume(String input) {
        // Unmute when the volume word has a recover, relieve or cancel word, or the unit-2 volume
        // word has the open word, or the input's pinyin contains both "huifu" and "yin".
        return (input.contains(getString(R.string.action_volume)) && (input.contains(getString(R.string.action_recover))
                || input.contains(getString(R.string.action_relieve)) || input.contains(getString(R.string.action_cancel))))
                || (input.contains(getString(R.string.action_unit2_volume_description)) && input
                        .contains(getString(R.string.apk_open_description)))
                        || HanziToPinyinUtil.getPinYin(input).contains("huifu") && HanziToPinyinUtil.getPinYin(input).contains("yin");
    }

    private boolean isColseVolume(String input) {
        // Mute when the volume word has a bear or quiet word, or the shut word has the unit-2
        // volume word.
        return input.contains(getString(R.string.action_volume))
                && (input.contains(getString(R.string.action_bear)) || input.contains(getString(R.string.action_quiet)))
                || input.contains(getString(R.string.apk_shut_description))
                && input.contains(getString(R.string.action_unit2_volume_description));
    }

    private boolean isColseScreen(String input, String pinyin) {
        // Matches characters or pinyin, so different homophone spellings also trigger the lock.
        return input.contains(getString(R.string.action_lock_screen_description))
                || input.contains(getString(R.string.action_lock_screen))
                || input.contains(getString(R.string.action_close_screen)) || pinyin.contains("guanping")
                || pinyin.contains("suopin");
    }

    private boolean isOpenScreen(String input, String pinyin) {
        return input.contains(getString(R.string.action_open_screen)) || pinyin.contains("kaiping")
                || input.contains(getString(R.string.action_unlock_screen_description))
                || pinyin.contains("jiesuo");
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The frequency goes out as decimal text under the band key, for example the extra "fm" =
     * "975".
     */
    public void queryRadio(String band, int frequency) {
        Intent intent = new Intent("xy.setfm.freq");
        Logcat.i(TAG, "band:" + band + " String.valueOf(frequency):" + String.valueOf(frequency));
        intent.putExtra(band, String.valueOf(frequency));
        mContext.sendBroadcast(intent);
    }

    /**
     * Compares the result with the three ManageQuavador.ErrorMessage values before any parsing.
     * Example: timeouts 1 and 2 re-prompt with listening on, and the 3rd says goodbye without
     * listening. Any other result resets the count and is parsed.
     */
    public void parseResult(String jsonString, boolean isCloud) {
        Logcat.i(TAG, "parseResult jsonString:" + jsonString);
        if (TextUtils.equals(jsonString, ManageQuavador.ErrorMessage.SPEACK_NOT)) {
            mTimeOutCount = 0;
            mProcessInterface.speakContent(getString(R.string.tip_unlisten_speak), true);
            mProcessInterface.showMessage(getString(R.string.tip_unlisten_speak), INT_RESULT);
        } else if (TextUtils.equals(jsonString, ManageQuavador.ErrorMessage.SPEACK_TIME_OUT)) {
            // 超时
            mTimeOutCount++;
            if (mTimeOutCount >= MAX_TIMEOUT_COUNT) {
                mTimeOutCount = 0;
                mProcessInterface.speakContent(getString(R.string.tip_bye_bye), false);
                mProcessInterface.showMessage(getString(R.string.tip_bye_bye), INT_RESULT);
            } else {
                mProcessInterface.speakContent(getString(R.string.tip_not_speak), true);
                mProcessInterface.showMessage(getString(R.string.tip_not_speak), INT_RESULT);
            }
        } else if (TextUtils.equals(jsonString, ManageQuavador.ErrorMessage.NETWORK_ERROR)) {
            mTimeOutCount = 0;
            mProcessInterface.speakContent(getString(R.string.tip_network_error), true);
            mProcessInterface.showMessage(getString(R.string.tip_network_error), INT_RESULT);
        } else {
            mTimeOutCount = 0;
            parseJsonString(jsonString, isCloud);
        }
    }

    /**
     * Every space is removed before parsing, including spaces inside JSON text values. Shows the
     * user's words first (rec preferred over input), then maps the code: SHOW_VIEW speaks nothing,
     * START_RECORD speaks and listens, HIDE_VIEW speaks without listening. The return value is
     * true only for HIDE_VIEW.
     */
    private boolean parseJsonString(String value, boolean isCloud) {
        int rst = 0;
        boolean bIsRecord = false;
        Logcat.d(TAG, "isCloud: " + isCloud);
        rst = processAction(value.replace(" ", ""), isCloud);
        if (mRec.equals("")) {
            mProcessInterface.showMessage(mInput, INT_CMD);
        } else {
            mProcessInterface.showMessage(mRec, INT_CMD);
        }

        String showMessage;
        if (mRec.equals("") && mInput.equals("")) {
            // The spoken version swaps one resource word for another, while the displayed tip
            // stays unchanged.
            mProcessInterface.showMessage(mContext.getString(R.string.tip_unlisten_speak), INT_RESULT);
            mProcessInterface.speakContent(
                    mContext.getString(R.string.tip_unlisten_speak).replace(mContext.getString(R.string.tip_zhong_word), mContext.getString(R.string.tip_cong_word)),
                    true);
        } else {
            Logcat.i(TAG, "rst:" + rst);
            if (rst != RESULT_ERROR) {
                // The server tip becomes the reply whenever no branch set mSpeakString.
                mRec = mContext.getString(R.string.tip_word_server);
                if (TextUtils.isEmpty(mSpeakString)) {
                    showMessage = mRec;
                } else {
                    showMessage = mSpeakString;
                }

                if (rst == RESULT_SHOW_VIEW) {
                    // 不需要操作
                } else if (rst == RESULT_START_RECORD) {
                    // 需要做录音
                    mProcessInterface.speakContent(showMessage, true);
                } else if (rst == RESULT_HIDE_VIEW) {
                    mProcessInterface.speakContent(showMessage, false);
                    bIsRecord = true;
                }
            } else {
                // The searching prompt embeds the current wake-up name. The chat answer arrives
                // later through the constructor's callback.
                mRec = getString(R.string.get_network_data) + NameUtils.getInstance().getWakeUpName() + getString(R.string.searing);
                showMessage = mRec;
                mProcessInterface.speakContent(mRec, true);
                mTulingUtils.getSpeackContent(mInput);
            }
            mProcessInterface.showMessage(showMessage, INT_RESULT);
        }
        Logcat.d(TAG, "mRec: " + mRec);
        return bIsRecord;
    }

    /**
     * Returns "" for a null object or a missing key, so the parsed fields are never null after
     * parseResultJson.
     */
    private String getJsonValueString(JSONObject obj, String name) throws JSONException {
        if (obj == null) {
            return "";
        }

        if (obj.has(name)) {
            return obj.getString(name);
        }
        return "";
    }

    // 语义Json
    private void parseResultJson(String strResult) {
        // Every field is reset before parsing, so a failed or partial parse leaves "" instead of
        // values from the previous request.
        mDomain = "";
        mAction = "";
        mAppname = "";
        mRec = "";
        mInput = "";
        mEndPlaceName = "";
        mSingerName = "";
        mSongName = "";
        mPhoneName = "";
        mPhoneNumber = "";
        mPoiName = "";
        mInputPinyin = "";

        mVolumeControl = "";
        mRadioFreq = "";
        mDoing = "";
        mOperatorsName = "";

        try {
            // Layout read: result.rec/input/pinyin, then result.post.sem, then
            // result.semantics.request.param. Malformed JSON is caught below, leaving whatever
            // fields were set before the error.
            JSONObject object = new JSONObject(strResult);
            if (object.has("result")) {
                // result
                JSONObject resultObj = (JSONObject) object.get("result");
                mRec = getJsonValueString(resultObj, "rec");
                mInput = getJsonValueString(resultObj, "input");
                mInputPinyin = getJsonValueString(resultObj, "pinyin");
                if (TextUtils.isEmpty(mInput)) {
                    mInput = mRec;
                }
                if (resultObj.has("post")) {
                    // post
                    JSONObject postObj = (JSONObject) resultObj.get("post");
                    if (postObj.has("sem")) {
                        // sem
                        JSONObject semObj = (JSONObject) postObj.get("sem");
                        mDomain = getJsonValueString(semObj, "domain");
                        mAction = getJsonValueString(semObj, "action");
                        mAppname = getJsonValueString(semObj, "appname");
                        mPhoneNumber = getJsonValueString(semObj, "number");
                        mPhoneName = getJsonValueString(semObj, "person");
                        mSongName = getJsonValueString(semObj, "song");

                        // Same key as mAction. mDoing keeps this value even after the request
                        // block overwrites mAction.
                        mDoing = getJsonValueString(semObj, "action");

                        if (TextUtils.isEmpty(mAppname)) {
                            mAppname = getJsonValueString(semObj, "device");
                        }
                        Logcat.d("mAppName:" + mAppname);
                    }
                }

                if (resultObj.has("semantics")) {
                    // semantics
                    JSONObject semanticsObj = (JSONObject) resultObj.get("semantics");
                    if (semanticsObj.has("request")) {

                        // request
                        JSONObject requestObj = (JSONObject) semanticsObj.get("request");
                        if (requestObj.has("param")) {
                            // param
                            JSONObject paramObj = (JSONObject) requestObj.get("param");

                            // The end place falls back through destination address, destination
                            // type and POI name, keeping the first non-empty value.
                            mEndPlaceName = getJsonValueString(paramObj, mContext.getString(R.string.string_end_name));
                            if (TextUtils.isEmpty(mEndPlaceName)) {
                                mEndPlaceName = getJsonValueString(paramObj, getString(R.string.dest_address));
                            }

                            if (TextUtils.isEmpty(mEndPlaceName)) {
                                mEndPlaceName = getJsonValueString(paramObj, getString(R.string.dest_type));
                            }

                            if (TextUtils.isEmpty(mEndPlaceName)) {
                                mEndPlaceName = getJsonValueString(paramObj, getString(R.string.poi_name));
                            }

                            mSingerName = getJsonValueString(paramObj, mContext.getString(R.string.string_singer_name));
                            mSongName = getJsonValueString(paramObj, mContext.getString(R.string.string_song_name));

                            // When a param object exists, the request-level domain and action
                            // replace the sem values, even with "".
                            mDomain = getJsonValueString(requestObj, "domain");
                            mAction = getJsonValueString(requestObj, "action");

                            mPhoneName = getJsonValueString(paramObj, mContext.getString(R.string.string_phone_name));
                            mPhoneNumber = getJsonValueString(paramObj, mContext.getString(R.string.string_phone_number));

                            mPoiName = getJsonValueString(paramObj, mContext.getString(R.string.place_poi_name1_description));

                            if (mPoiName.equals("")) {
                                mPoiName = getJsonValueString(paramObj, mContext.getString(R.string.place_poi_name2_description));
                            }

                            mOperatorsName = getJsonValueString(paramObj, getString(R.string.operator));
                            mVolumeControl = getJsonValueString(paramObj, getString(R.string.action_unit1_volume_description));

                            // The param operator key is used only when sem gave no action.
                            if (TextUtils.isEmpty(mDoing)) {
                                mDoing = getJsonValueString(paramObj, getString(R.string.action_oprater));
                            }
                            mRadioFreq = getJsonValueString(paramObj, getString(R.string.action_radio_freq));

                            if (TextUtils.isEmpty(mAppname)) {
                                mAppname = getJsonValueString(paramObj, getString(R.string.object));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // After a parse error, processAction still runs on the reset or partly filled fields.
            System.out.println("Json parse error");
            e.printStackTrace();
        }
    }

    // 发送到制定的广播
    public void sendBroadcastByName(String action) {
        // Implicit broadcast with no extras and no target package.
        Logcat.i(TAG, "sendBroadcastByName action:" + action);
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * setPackage limits delivery to the named package. The index travels as an int extra under the
     * given key.
     */
    private void sendBroadcastToPacket(String action, int index, String packet) {
        Intent intent = new Intent("xy.voice.control");
        intent.putExtra(action, index);
        intent.setPackage(packet);
        mContext.sendBroadcast(intent);
        Logcat.d("action:" + action + " packet:" + packet);
    }

    private void sendBroadcastToPacket(String action, String content, String packet) {
        Intent intent = new Intent("xy.voice.control");
        intent.putExtra(action, content);
        intent.setPackage(packet);
        mContext.sendBroadcast(intent);
        Logcat.d("action:" + action + " packet:" + packet);
    }

    // 发送到制定的广播
    private void sendBroadcastByCmd(String action, String value) {
        Logcat.d(TAG, "sendBroadcastByCmd->value: " + value + " action:" + action);
        Intent intent = new Intent("xy.voice.control");
        intent.putExtra(action, value);
        mContext.sendBroadcast(intent);
    }

    /**
     * 电话拨出，根据电话号码打电话
     */
    private int callPhoneByNumber(String number) {
        // Returns RESULT_HIDE_VIEW either way. Without a connected headset profile it sets the
        // connect-bluetooth reply and opens the bluetooth screen. Otherwise the dial is deferred
        // to onFinishVoiceActivity.
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        Logcat.d(TAG, "callPhoneByNumber() number: " + number);
        if (getBluetoothState() != BluetoothProfile.STATE_CONNECTED) {
            // 蓝牙未连接
            mSpeakString = mContext.getString(R.string.tip_connect_bluetooth);
            startBluetooth();
        } else {
            // 蓝牙已连接,联系对方，开始通话
            // 使用发号码出去
            mCachePhoneNumber = number;
            mIsWaitActivityFinishDoAction = true;
            mCurDoActionMode = ACTION_PHONE_MODE;
        }
        return isWaitSpeaker;
    }

    /**
     * 电话拨出，根据电话联系人名称打电话
     */
    private int callPhoneByName(String name) {
        // With a connected headset profile, the contact activity receives the name as "user_name"
        // and the result is RESULT_SHOW_VIEW. Otherwise the connect-bluetooth reply is spoken and
        // the bluetooth screen opens.
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        Logcat.d(TAG, "callPhoneByName() name: " + name);
        if (getBluetoothState() != BluetoothProfile.STATE_CONNECTED) {
            // 蓝牙未连接
            isWaitSpeaker = RESULT_HIDE_VIEW;
            mSpeakString = mContext.getString(R.string.tip_connect_bluetooth);
            startBluetooth();
        } else {
            // 蓝牙已连接,联系对方，开始通话
            // 拨打电话
            Intent intent = new Intent("com.cyrolor.stub.voice.assistant.contact");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("user_name", name);
            startActivity(intent);
            isWaitSpeaker = RESULT_SHOW_VIEW;
        }
        return isWaitSpeaker;
    }

    /**
     * Empty input closes the foreground package unless it is this app or one of two launchers, and
     * returns "". Radio, video and player words close fixed packages. Other input is handled in
     * the loop below. The return value is the closed name plus the closed suffix.
     */
    private String closeApk(String input) {
        String[] closes = new String[] { getString(R.string.apk_shut_description), getString(R.string.apk_return_description),
                mContext.getString(R.string.apk_close_des), getString(R.string.apk_end) };
        String apkName = "";

        if (TextUtils.isEmpty(input)) {
            String packetName = SystemInfoUtils.getTopPackageName(mContext);
            String[] notKillApp = new String[] { mContext.getPackageName(), "com.xygala.launcher", "com.android.launcher" };
            boolean isKill = true;
            for (int i = 0; i < notKillApp.length; i++) {
                if (TextUtils.equals(packetName, notKillApp[i])) {
                    isKill = false;
                    break;
                }
            }

            if (isKill) {
                killPacketApp(packetName);
            }
        } else if (input.contains(getString(R.string.fm)) || input.contains(getString(R.string.am))) {
            killThisApp("com.cyrolor.stub.localradio");
            apkName = getString(R.string.fm) + getString(R.string.apk_closeed);
        } else if (input.contains(getString(R.string.apk_video)) || input.contains(getString(R.string.apk_video_name))) {
            killThisApp("com.cyrolor.stub.video");
            apkName = getString(R.string.apk_video) + getString(R.string.apk_closeed);
        } else if (input.contains(getString(R.string.app_player))) {
            killThisApp("com.cyrolor.stub.localmusic");
            killThisApp("com.cyrolor.stub.newonlinemusic");
            apkName = getString(R.string.app_player) + getString(R.string.apk_closeed);
        } else {
            for (int i = 0; i < closes.length; i++) {
                // A close word that is present but not at the end splits off the app name.
                // Example: "<shut>Maps" closes "Maps". If no word qualifies by the last entry, the
                // whole input is used as the name.
                if (input.contains(closes[i]) && !input.endsWith(closes[i])) {
                    String[] appNames = input.split(closes[i]);
                    // With the close word repeated, only the last piece is taken.
                    apkName = appNames[appNames.length - 1];
                    closeAssignApp(apkName);
                    apkName += getString(R.string.apk_closeed);
                    break;
                } else if (i == closes.length - 1) {
                    closeAssignApp(input);
                    apkName = input + getString(R.string.apk_closeed);
                    break;
                }
            }
        }
        return apkName;
    }

    private void closeAssignApp(String appName) {
        // Running processes, substring-matched: every matching entry is killed, not only the
        // first. Navigation or map words also kill the assistant package.
        ArrayList<GlaNative.AppInfo> runningApps = GlaNative.getRunningProcess(mContext);
        boolean isNavi = false;
        if (appName.contains(getString(R.string.apk_map_description)) || appName.contains(getString(R.string.apk_navigation_description))) {
            isNavi = true;
        }

        for (int i = 0; i < runningApps.size(); i++) {
            if (runningApps.get(i).appName.contains(appName)) {
                killPacketApp(runningApps.get(i).packageName);
            }

            // 导航
            if (TextUtils.equals(runningApps.get(i).packageName, "com.cyrolor.stub.voice_assistant2") && isNavi) {
                killPacketApp(runningApps.get(i).packageName);
            }
        }
    }

    // 关闭应用
    private void killPacketApp(String packageName) {
        // Own media and assistant packages get the sync-kill broadcast. The bluetooth package and
        // the map package each have their own route. Every other package gets a force-close
        // broadcast that names it.
        if (TextUtils.equals(packageName, "com.cyrolor.stub.video") || TextUtils.equals(packageName, "com.cyrolor.stub.localmusic")
                || TextUtils.equals(packageName, "com.cyrolor.stub.newonlinemusic") || TextUtils.equals(packageName, "com.cyrolor.stub.news")
                || TextUtils.equals(packageName, "com.cyrolor.stub.newonlineradio") || TextUtils.equals(packageName, "com.cyrolor.stub.localradio")
                || TextUtils.equals(packageName, "com.cyrolor.stub.voice_assistant2")) {
            killThisApp(packageName);
        } else if (TextUtils.equals(packageName, "com.autochips.bluetooth")) {
            Intent intent = new Intent("com.xy.kill.app.action.bluetooth");
            mContext.sendBroadcast(intent);
        } else if (TextUtils.equals(packageName, "com.autonavi.amapauto")) {
            mGaodeMapUtils.quitMap();
        } else {
            Intent intent = new Intent("com.xy.forceclose.singel.app");
            intent.putExtra("killapppkgname", packageName);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Package-targeted broadcast carrying the extras array ["KillAppSync", "1"].
     */
    private void killThisApp(String packageName) {
        Logcat.i(TAG, "killThisApp:" + packageName);
        Intent intent = new Intent();
        intent.setAction("com.cyrolor.intent.android.MAINUI_UPDATE");
        String[] extras = { "KillAppSync", "1" };
        intent.putExtra("extras", extras);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    // 打开热点新闻
    private void queryNews(String argName, String argValue) {
        // Opens the news activity directly, passing the spoken text as "which_first".
        startActivity("com.cyrolor.stub.news", "com.cyrolor.stub.news.QtActivity", argName, argValue);
    }

    // 打开在线音乐
    private int queryOnlineMusic(String argName, String argValue) {
        return queryOnlineMusic(argName, argValue, "");
    }

    // 打开在线音乐
    private int queryOnlineMusic(String argName, String argValue, String artist) {
        // Strips listed prefixes (replace removes every occurrence) and a trailing R.string.de,
        // then truncates. Example: "ABCDEF" without an artist becomes "ABCD". With artist "XYZ" it
        // becomes "ABC", sent as "XYZ?@?ABC". Returns RESULT_SHOW_VIEW when the online player is
        // reached, otherwise RESULT_HIDE_VIEW or the local result.
        String[] musicStartWith = mContext.getResources().getStringArray(R.array.music_start_width_list);
        for (int i = 0; i < musicStartWith.length; i++) {
            if (argValue.startsWith(musicStartWith[i])) {
                argValue = argValue.replace(musicStartWith[i], "");
            }
        }

        Logcat.i("argName:" + argName + " argValue:" + argValue);

        String de = getString(R.string.de);
        if (argValue.endsWith(de)) {
            try {
                argValue = argValue.substring(0, argValue.length() - de.length());
            } catch (Exception e) {
            }
        }

        String musicName;
        if (TextUtils.isEmpty(artist)) {
            if (argValue.length() > 4) {
                musicName = argValue.substring(0, 4);
            } else {
                musicName = argValue;
            }
        } else {
            if (argValue.length() > 3) {
                musicName = argValue.substring(0, 3);
            } else {
                musicName = argValue;
            }
        }

        Logcat.d("musicName:" + musicName);

        String topPacketName = SystemInfoUtils.getTopPackageName(mContext);

        String content;
        if (TextUtils.isEmpty(artist)) {
            content = musicName;
        } else {
            content = artist + "?@?" + musicName;
        }

        // With navigation in front, a running online player gets the search by broadcast.
        // Otherwise a running local player gets a local search first, protected by
        // mIsLocalMusicFallback.
        if (SystemInfoUtils.topIsNavi(topPacketName)) {
            // 导航前台，传参数过去
            Logcat.d("SystemInfoUtils.runningLocalMusic(mContext):" + SystemInfoUtils.runningLocalMusic(mContext));

            // 在线音乐是否启动
            if (SystemInfoUtils.runingApk("com.cyrolor.stub.newonlinemusic", mContext)) {
                Logcat.d("----> content:" + content);
                Intent intent = new Intent("xy.voice.control");
                intent.putExtra("switch_first_music", content);
                mContext.sendBroadcast(intent);
                return RESULT_SHOW_VIEW;
            } else {
                if (SystemInfoUtils.runningLocalMusic(mContext) && !mIsLocalMusicFallback) {
                    // A local search that finds nothing comes back here; it then goes online.
                    mIsLocalMusicFallback = true;
                    try {
                        return gotoLocalMusic(true);
                    } finally {
                        mIsLocalMusicFallback = false;
                    }
                }
            }
        }
        // 在线音乐是否安装
        int isWaitSpeaker = RESULT_HIDE_VIEW;
        // Falls back to launching the online player with the search extra when it is installed.
        if (GlaNative.isAppInstalled(mContext, "com.cyrolor.stub.newonlinemusic")) {
            startActivity("com.cyrolor.stub.newonlinemusic", "com.cyrolor.stub.newonlinemusic.QtActivity", argName, content);
            isWaitSpeaker = RESULT_SHOW_VIEW;
        }
        return isWaitSpeaker;
    }

    private void sendBroadcastToApp(String input) {
        Intent intent = new Intent("xy.voice.control");
        intent.putExtra("input", input);
        mContext.sendBroadcast(intent);
    }

    /**
     * Does nothing when the package has no launch intent or is not installed.
     */
    private void openApk(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        Boolean isAppInstall = GlaNative.isAppInstalled(mContext, packageName);
        if (null != intent && isAppInstall) {
            startActivity(intent);
        }
    }

    // 去导航某个地点
    private void startMapPlace(String endPlace) {
        // A null class name makes startActivity use the first argument as the intent action.
        startActivity("com.cyrolor.stub.voice.assistant.poisearch2", null, "dest_name", endPlace);
    }

    // 附近地点搜索
    private void startMapAround(int index) {
        // Index values used in this file are 0 to 3 in gotoNaviAssistant and 1 for the hungry
        // phrase.
        Intent intent = new Intent("com.cyrolor.stub.voice.assistant.poisearch2");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("around_name", index);
        startActivity(intent);
    }

    // 附近地点搜索
    private void startMapAround(String name) {
        startActivity("com.cyrolor.stub.voice.assistant.poisearch2", null, "around_add", name);
    }

    private void startActivity(String packatName, String className) {
        // Empty key and value produce no extras, because empty keys are skipped.
        startActivity(packatName, className, "", "");
    }

    private void startActivity(String packatName, String className, String key, String value) {
        // A null key or value also starts the activity, just without extras.
        if (null != key && value != null) {
            String[] keys = new String[1];
            String[] values = new String[1];
            keys[0] = key;
            values[0] = value;
            startActivity(packatName, className, keys, values);
        } else {
            startActivity(packatName, className, new String[] {}, new String[] {});
        }
    }

    /**
     * Only the online music package is checked for installation first. Other missing targets reach
     * startActivity, where Android throws ActivityNotFoundException. Mismatched key and value
     * counts abort without starting anything.
     */
    private void startActivity(String packatName, String className, String[] keys, String[] values) {
        Boolean isAppInstall = GlaNative.isAppInstalled(mContext, packatName);
        if (!isAppInstall && packatName.equals("com.cyrolor.stub.newonlinemusic")) {
            return;
        }

        Intent intent;
        // With an empty class name, the package argument is used as an implicit intent action.
        if (TextUtils.isEmpty(className)) {
            intent = new Intent(packatName);
        } else {
            intent = new Intent();
            ComponentName name = new ComponentName(packatName, className);
            intent.setComponent(name);
        }

        if (null != keys && null != values) {
            if (keys.length != values.length) {
                return;
            }

            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    intent.putExtra(keys[i], values[i]);
                }
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private int getBluetoothState() {
        // Returns STATE_CONNECTED only when an adapter exists, is enabled and has the headset
        // profile connected. Every other case, including connecting, returns -1.
        int isBlueCon = -1;
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // 设备不支持蓝牙
            isBlueCon = -1;
        } else if (ba.isEnabled() == true) {
            int headset = ba.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (headset == BluetoothProfile.STATE_CONNECTED) {
                isBlueCon = headset;
            }
        }
        return isBlueCon;
    }

    private void startBluetooth() {
        // Opens the bluetooth main screen. Callers use it when no headset profile is connected or
        // no contact was given.
        startActivity("com.autochips.bluetooth", "com.autochips.bluetooth.MainBluetoothActivity");
    }

    private void onShowMessage(String content, boolean isHideVoice) {
        mProcessInterface.showMessage(content, INT_RESULT);
        // Listening after the reply is turned off when the sender asked to hide the voice view.
        mProcessInterface.speakContent(content, !isHideVoice);
    }

    public void onFinishVoiceActivity() {
        // Called by the host after the voice activity closes. It runs the deferred action, or
        // sends the play broadcast when nothing was deferred or the mode is unknown. The flag is
        // not cleared here, so a second call before the next request repeats the action.
        if (mIsWaitActivityFinishDoAction) {
            switch (mCurDoActionMode) {
            case LOCAL_MUSIC_MODE:
                startLocalMusic();
                break;
            case ACTION_SWITCH_MODE:
                // Read now that the voice activity is gone, so the switch goes to the player in
                // front.
                String topPacketName = SystemInfoUtils.getTopPackageName(mContext);
                sendBroadcastToPacket("switch_first", TextNumberUtils.chiness2Int(mInput), topPacketName);
                break;
            case ACTION_PREV_SOUND_MODE:
                sendBroadcastByName("xy.android.previousmedia");
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case ACTION_NEXT_SOUND_MODE:
                sendBroadcastByName("xy.android.nextmedia");
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case ACTION_PLAY_SOUND_MODE:
                sendBroadcastByName("xy.android.forceplay");
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
                break;
            case ACTION_PAUSE_SOUND_MODE:
                sendBroadcastByName("xy.android.forcepause");
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break;
            case ACTION_PHONE_MODE:
                // The play broadcast goes out before the number to dial.
                BroadcastUtils.sendPlayBroadcast();
                Intent intent = new Intent(PHONE_ACTION_BROADCAST);
                String[] nums = new String[] { mCachePhoneNumber };
                intent.putExtra("XYSOSPHONENUM", nums);
                mContext.sendBroadcast(intent);
                break;
            case ACTION_MUTE_VOLUME_MODE:
                mProcessInterface.setMuteState(mIsMute);
                break;
            default:
                BroadcastUtils.sendPlayBroadcast();
                break;
            }
        } else {
            BroadcastUtils.sendPlayBroadcast();
        }
    }

    /**
     * With the local player running and navigation in front, paths are joined by "?@?" into one
     * "input" extra: ["a", "b"] becomes "a?@?b", and a null or empty list sends nothing. Otherwise
     * non-null paths start the music data activity, falling back to an online search if it is
     * missing, and null opens the local player.
     */
    private void startLocalMusic() {
        String[] paths = mLocalMusicPaths;
        String topPacketName = SystemInfoUtils.getTopPackageName(mContext);
        if (SystemInfoUtils.runingApk("com.cyrolor.stub.localmusic", mContext) && SystemInfoUtils.topIsNavi(topPacketName)) {
            if (null != paths && 0 != paths.length) {
                Logcat.d("paths.length:" + paths.length);
                Intent intent = new Intent("xy.voice.control");
                String content = "";
                for (int i = 0; i < paths.length; i++) {
                    content += paths[i];
                    if (i != paths.length - 1) {
                        content += "?@?";
                    }
                }
                intent.putExtra("input", content);
                mContext.sendBroadcast(intent);
            }
        } else {
            if (null != paths) {
                Intent intent = new Intent("com.cyrolor.stub.music.data");
                intent.putExtra("path", paths);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (paths.length != 0) {
                    Logcat.d(paths[0]);
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    queryOnlineMusic("which_first", mLocalMusicName);
                }
            } else {
                openApk("com.cyrolor.stub.localmusic");
            }
        }
    }

    private boolean isControlGaodeMap(String topPacketName) {
        // Returns true for every map_control request, even when the map is not in front, which
        // stops processAction's chain. An unknown action with the map in front leaves the reply
        // empty.
        if (TextUtils.equals(mDomain, "map_control")) {

            if (TextUtils.equals(topPacketName, "com.autonavi.amapauto")) {
                if (TextUtils.equals(mAction, "add")) {
                    mGaodeMapUtils.controlMapSize(true);
                    mSpeakString = getString(R.string.add_max_prompt);

                } else if (TextUtils.equals(mAction, "del")) {
                    mGaodeMapUtils.controlMapSize(false);
                    mSpeakString = getString(R.string.del_max_prompt);

                } else if (TextUtils.equals(mAction, "open_tmc")) {
                    mGaodeMapUtils.controlTMC(true);
                    mSpeakString = getString(R.string.open_tmc_prompt);

                } else if (TextUtils.equals(mAction, "close_tmc")) {
                    mGaodeMapUtils.controlTMC(false);
                    mSpeakString = getString(R.string.close_tmc_prompt);

                } else if (TextUtils.equals(mAction, "change_2d")) {
                    mGaodeMapUtils.controlMapDisplayWay(true);
                    mSpeakString = getString(R.string.change_2d_prompt);

                } else if (TextUtils.equals(mAction, "change_3d")) {
                    mGaodeMapUtils.controlMapDisplayWay(false);
                    mSpeakString = getString(R.string.change_3d_prompt);

                } else if (TextUtils.equals(mAction, "search_whole")) {
                    mGaodeMapUtils.searchWhole(true);
                    mSpeakString = getString(R.string.search_whole_prompt);
                }

            } else {
                mSpeakString = getString(R.string.control_map_prompt);
            }
            return true;
        }
        return false;

    }

    /**
     * Returns false for any input.
     */
    @SuppressWarnings("unused")
    private boolean isTakeName(String input) {
        return false;
    }

}
