/*
 * Handles start commands that carry a "voice_action" extra. A value of "start" sends a wake-up
 * broadcast when the voice start flag in LocalDataUtils is already set, and otherwise opens the
 * settings activity.
 */
package com.telnedex.quavador.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyrolor.stub.speech2.ACT_Settings;
import com.telnedex.quavador.quavador.util.LocalDataUtils;

/**
 * 监控各种广播设置,然后处理action
 */
public class MonitoringService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        monitoring(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 监控广播
     */
    private void monitoring(Intent intent) {
        // The intent is null-checked because the system may restart a service with a null intent;
        // any extra value other than "start" is ignored.
        if (intent != null && intent.hasExtra("voice_action")) {
            String action = intent.getStringExtra("voice_action");
            if (TextUtils.equals("start", action)) {// 语音启动
                if (LocalDataUtils.getInstance().isVoiceStartState()) {//已经启动，只是需要唤醒而已
                    Intent extentIntent = new Intent("com.cyrolor.stub.speech.voice.control.action");
                    sendBroadcast(extentIntent);
                } else {
                    Intent activityIntent = new Intent(this, ACT_Settings.class);
                    // A Service context has no activity task, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activityIntent);
                }
            }
        }
    }
}
