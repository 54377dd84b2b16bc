/*
 * Turns broadcasts into commands for QuavadorService, sent as an action extra through
 * startService: open_voice to start voice and close_voice to stop it. After boot the service is
 * opened only if CacheUtils reports the saved start state as true. Actions other than the three
 * handled ones are ignored.
 */
package com.telnedex.quavador.FloatBarReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.telnedex.quavador.quavador.util.CacheUtils;
import com.telnedex.quavador.service.QuavadorService;

public class FloatBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i("FloatBarReceiver", "intent.getAction(): " + action);
            // TextUtils.equals accepts a null action, so an intent without one falls through every
            // branch.
            if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
                // 开机自启,根据上次设置来执行
                if (CacheUtils.getInstance().getStartState(context)) {
                    startServer(intent, context);
                }
            } else if (TextUtils.equals(action, "com.xy.stop.voice.server.action")) {
                // 注销语音
                Intent server = new Intent(context, QuavadorService.class);
                server.putExtra("action", "close_voice");
                context.startService(server);
            } else if (TextUtils.equals(action, "com.xy.start.voice.server.action")) {
                //重新开启语音
                startServer(intent, context);
            }

        }
    }

    /**
     * Shared by the boot and start branches so both send the same open_voice command.
     */
    private void startServer(Intent intent, Context context) {
        Intent server = new Intent(context, QuavadorService.class);
        server.putExtra("action", "open_voice");
        context.startService(server);
    }

}
