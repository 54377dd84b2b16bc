/*
 * Runs the voice assistant as a long-lived service. On creation it starts two companion services
 * and one external one, registers callbacks with the PlayStateControlManager singleton, and
 * listens for two download broadcasts that trigger a recompile of the voice source. Start commands
 * whose "action" extra is "open_voice" or "close_voice" create or tear down a floating
 * EasyTouchView. The same commands set the started flag in CacheUtils and LocalDataUtils, and
 * MonitoringService reads the LocalDataUtils flag. Player callbacks act on the view only while it
 * exists, and paging callbacks are forwarded to the training activity only when one is open.
 */
package com.telnedex.quavador.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.PlayStateControlManager;
import com.cyrolor.stub.speech2.ACT_Settings;
import com.cyrolor.stub.speech2.ACT_Train;
import com.cyrolor.stub.speech2.LocalService;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.RemoteService;
import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.quavador.ManageQuavador;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.quavador.util.LocalDataUtils;
import com.telnedex.quavador.quavador.util.SystemInfoUtils;
import com.telnedex.quavador.widgets.EasyTouchView;

public class QuavadorService extends Service {
    private static final String TAG = QuavadorService.class.getSimpleName();
    /**
     * Built anew on each "open_voice" and handed to startForeground.
     */
    private Notification mNotification = null;
    /**
     * Non-null only between an "open_voice" and a "close_voice" command. Every callback
     * null-checks it because player events can arrive while voice is off.
     */
    private EasyTouchView mEasyTouchView = null;
    /**
     * Holds the last non-null start intent; stopService() passes it to stopService, so closing
     * voice also stops the service that intent names.
     */
    private Intent mIntent;

    public static final String ACTION_DOWNLOAD_FINISH = "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_finish";
    public static final String ACTION_DOWNLOAD_STOP = "com.autochips.bluetooth.PbSyncManager.PbSyncManagerService.action.download_stop";
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or
     * unregisterReceiver throws IllegalArgumentException.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, LocalService.class));
        startService(new Intent(this, RemoteService.class));
        Logcat.d("speech service start");
        // Callbacks registered here live in the manager singleton until onDestroy calls
        // removeInstance.
        initPlayStateControlManager();
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A finished download and a stopped download both lead to reInitVoice; the filter
                // admits only these two actions.
                if (TextUtils.equals(action, ACTION_DOWNLOAD_FINISH) || TextUtils.equals(action, ACTION_DOWNLOAD_STOP)) {
                    reInitVoice();
                    Logcat.d("action:" + action);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_FINISH);
        filter.addAction(ACTION_DOWNLOAD_STOP);
        registerReceiver(mBroadcastReceiver, filter);
        // The intent names only an action, with no component.
        Intent gpsIntent = new Intent();
        gpsIntent.setAction("com.cyrolor.stub.voice_assistant2.service.action.VoiceAssistantService");
        // The platform may reject an implicit service intent. The exception is swallowed so that
        // onCreate still completes.
        try {
            startService(gpsIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches this method when the system restarts the service; mIntent then
        // keeps the previous intent.
        if (intent != null) {
            Log.i(TAG, "onStartCommand:" + intent.getExtras());
            mIntent = intent;
        }
        onVoiceControl(intent);
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        PlayStateControlManager.removeInstance();
        // Passing true also removes the notification posted by setUpAsForeground.
        this.stopForeground(true);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void onVoiceControl(Intent intent) {
        // Commands without an "action" extra, or with any other value, change nothing.
        if (intent != null && intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            Log.i(TAG, "action:" + action);
            if (TextUtils.equals("open_voice", action)) {
                startService();
            } else if (TextUtils.equals("close_voice", action)) {
                stopService();
            }
        }
    }

    private void startService() {
        // An existing view is reused, so a repeated "open_voice" does not add a second overlay,
        // although initTouchViewEvent runs again each time.
        if (mEasyTouchView == null) {
            mEasyTouchView = new EasyTouchView(this);
        }
        mEasyTouchView.initTouchViewEvent();
        CacheUtils.getInstance().saveStartState(true, this);
        setUpAsForeground(getString(R.string.app_name));
        // Reads the stored gain for this context and applies it to the microphone.
        SystemInfoUtils.setMicGain(SystemInfoUtils.getGain(this));
        LocalDataUtils.getInstance().setVoiceStartState(true);
    }

    private void stopService() {
        // Setting the view to null turns later player callbacks into no-ops and lets the next
        // "open_voice" build a fresh view.
        if (mEasyTouchView != null) {
            mEasyTouchView.quitTouchView();
            mEasyTouchView = null;
        }
        if (mIntent != null) {
            stopService(mIntent);
        }
        CacheUtils.getInstance().saveStartState(false, this);
        LocalDataUtils.getInstance().setVoiceStartState(false);
    }

    private void setUpAsForeground(String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call gets the same PendingIntent
        // back, updated in place; tapping the notification opens settings.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), ACT_Settings.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification = new Notification();
        mNotification.tickerText = text;
        mNotification.icon = com.cyrolor.base.R.drawable.ic_launcher;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), text, pi);
        // The icon resource id also serves as the notification id, so each "open_voice" replaces
        // the same ongoing notification.
        startForeground(mNotification.icon, mNotification);
    }

    private void initPlayStateControlManager() {
        // Of the player callbacks, stop and pause stop the wake-up engine and hide the view, and
        // play restarts the engine; the other methods do nothing.
        PlayStateControlManager.getInstance().init(this, new PlayStateControlManager.PlayStateInterface() {
            @Override
            public void stop() {
                Logcat.d("stop");
                if (mEasyTouchView != null) {
                    mEasyTouchView.stopWakeUpEngine(false);
                    mEasyTouchView.onHideView(false, false);
                }
            }

            @Override
            public void quitApp() {
                Logcat.d("quitApp");
                // The training activity is looked up on each call because it may not be open.
                if (ACT_Train.getTrainActivity() != null) {
                    ACT_Train.getTrainActivity().quitApp();
                }
            }

            @Override
            public void prev() {
            }

            @Override
            public void playAndPause() {
            }

            @Override
            public void play() {
                Logcat.d("play");
                if (mEasyTouchView != null) {
                    mEasyTouchView.startWakeUpEngine();
                }
            }

            @Override
            public void pause() {
                Logcat.d("pause");
                if (mEasyTouchView != null) {
                    mEasyTouchView.stopWakeUpEngine(false);
                    mEasyTouchView.onHideView(false, false);
                }
            }

            @Override
            public void next() {
            }

            @Override
            public void steeringWheelPause() {
            }

            @Override
            public void steeringWheelPlay() {
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlay() {

            }
        }, new PlayStateControlManager.MountedStateInterface() {
            @Override
            public void scanStart() {
            }

            @Override
            public void scanFinish() {
                //重新启动语音助手
                reInitVoice();
            }

            @Override
            public void mount(String path) {
            }

            @Override
            public void eject(String path) {
            }
        });
        PlayStateControlManager.getInstance().setRecvWheelControl(false);
        // Voice paging and item-selection commands go only to the training activity and are
        // dropped when getTrainActivity returns null.
        PlayStateControlManager.getInstance().initVoiceControlInterface(new PlayStateControlManager.VoiceControlInterface() {
            @Override
            public void switchFirst(int nFew) {
                if (ACT_Train.getTrainActivity() != null) {
                    ACT_Train.getTrainActivity().switchFirst(nFew);
                }
            }

            @Override
            public void sureOrCancel(boolean bSure) {
            }

            @Override
            public void prePage() {
                if (ACT_Train.getTrainActivity() != null) {
                    ACT_Train.getTrainActivity().prePage();
                }
            }

            @Override
            public void onContent(String content) {
            }

            @Override
            public void nextPage() {
                if (ACT_Train.getTrainActivity() != null) {
                    ACT_Train.getTrainActivity().nextPage();
                }
            }
        });
    }

    /**
     * 重新初始化语音服务
     */
    private void reInitVoice() {
        // Compiles only after ManageQuavador reports that it has been initialised, so a download
        // or scan that finishes before setup does nothing.
        if (ManageQuavador.getInstance().getIsInitState()) {
            ManageQuavador.getInstance().compileSource();
        }
    }
}
