/*
 * Starts or stops the voice service by sending QuavadorService an intent whose "action" extra is
 * open_voice or close_voice. Boot and accessory-on start it only when the cached start state is
 * true.
 */
package com.telnedex.quavador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.service.QuavadorService;

/**
 * Starts or stops QuavadorService in response to boot, an accessory-on signal, and two explicit
 * voice-service actions.
 */
public class FloatBarReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent != null) {
                String action = intent.getAction();
                Logcat.d("action:"+action);
                // Boot and xy.android.acc.on share one path, gated by CacheUtils so that
                // auto-start follows the stored setting.
                if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED) || TextUtils.equals(action, "xy.android.acc.on")) {
                    //开机启动AispeechService
                    Logcat.d("CacheUtils.getInstance().getStartState(context):"+CacheUtils.getInstance().getStartState(context));
                    if (CacheUtils.getInstance().getStartState(context)) {
                        startServer(context);
                    }
                }else if (TextUtils.equals(action,"com.xy.stop.voice.server.action")) {
                    // Stopping also uses startService, handing the service a close_voice command
                    // through the action extra rather than calling stopService.
                    Intent serverIntent = new Intent(context, QuavadorService.class);
                    serverIntent.putExtra("action", "close_voice");
                    context.startService(serverIntent);
                }else if (TextUtils.equals(action,"com.xy.start.voice.server.action")) {
                    // The explicit start action skips the cached start-state check.
                    startServer(context);
                }
            }
        }

    private void startServer(Context context) {
        Logcat.d("QuavadorService start");
        Intent serverIntent = new Intent(context, QuavadorService.class);
        serverIntent.putExtra("action", "open_voice");
        context.startService(serverIntent);
    }

        
    }
