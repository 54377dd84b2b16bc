/*
 * Keeps a service pair running: a sticky foreground service binds to RemoteService and starts it
 * again and rebinds when the connection drops. A 3-second handler loop, created in onCreate and
 * started by onStartCommand, restarts QuavadorService and force-stops another package. Its binder
 * MyService only reports a name. onDestroy stops the loop and drops the binding.
 */
package com.cyrolor.stub.speech2;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.cyrolor.GlaNative;
import com.cyrolor.utils.Logcat;
import com.telnedex.quavador.service.QuavadorService;

/**
 * 描述 本地Service。
 */
public class LocalService extends Service {
    public static final String TAG = "LocalService";
    /**
     * Binder handed to clients in onBind; created by init.
     */
    private MyService myService;
    private ServiceConnection conn;
    /**
     * Holds the bindService result, so onDestroy unbinds only a connection that was made.
     */
    private boolean mIsBound = false;

    @Override
        public IBinder onBind(Intent intent) {
        return myService;
        }

    @Override
        public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        init();

        // Watchdog loop: every 3 s it restarts QuavadorService if this package's process is gone,
        // and force-stops the package named below if it is running.
        myHandler = new Handler() {

            @Override
                public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!GlaNative.isRunningProcess(LocalService.this, LocalService.this.getPackageName())) {
                    startServer(LocalService.this);
                }

                // Matched exactly, so this package, whose name ends in "speech2", is not caught.
                String KILL_PACKAGE = "com.cyrolor.stub.speech";
                if (GlaNative.isRunningProcess(LocalService.this, KILL_PACKAGE)) {
                    Log.e(TAG, "kill old speech !");
                    killThisApp(LocalService.this, KILL_PACKAGE);
                }
                // Clearing pending messages before queueing the next one keeps a single loop even
                // when several onStartCommand calls each send message 0.
                removeCallbacksAndMessages(null);
                sendEmptyMessageDelayed(0, 3000);
            }
        };
    }

    /**
     * The connection object is reused if it already exists; the binder is always replaced.
     */
    private void init() {
        if (conn == null) {
            conn = new MyServiceConnection();
        }

        myService= new MyService();
    }

    @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // 提升service的优先级
        startForeground(1, new Notification());
        Intent intents = new Intent();
        intents.setClass(LocalService.this, RemoteService.class);
        // Binding with BIND_IMPORTANT pairs this service with RemoteService, so each can notice
        // when the other is lost; BIND_AUTO_CREATE starts RemoteService if it is not running.
        mIsBound = bindService(intents, conn, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);

        // Each start command runs a check at once instead of waiting 3 s.
        myHandler.sendEmptyMessage(0);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
        public void onDestroy() {
        // Ends the watchdog loop and the binding that onStartCommand made.
        myHandler.removeCallbacksAndMessages(null);
        if (mIsBound) {
            unbindService(conn);
        }
        super.onDestroy();
        }

    /**
     * Static, so it is shared by all instances; onCreate replaces it each time.
     */
    private static Handler myHandler = null;

    private void startServer(Context context) {
        Logcat.d("QuavadorService start");
        final Intent serverIntent = new Intent(context, QuavadorService.class);
        serverIntent.putExtra("action", "open_voice");
        context.startService(serverIntent);
    }

    private void killThisApp(Context context, String packageName) {
        Logcat.i(TAG, "killThisApp:"+packageName);
        try {
            // Failures are dropped silently; the loop checks again in 3 s.
            GlaNative.execSystemCmd("am force-stop "+packageName);
        }catch(Exception e) {
        }
    }

    class MyService extends SpeechService.Stub {
        @Override
            public String getName() throws RemoteException {
            // Fixed name shown to callers over the binder.
            return "本地连接";
            }
    }

    class MyServiceConnection implements ServiceConnection {

        /**
         * 在建立起于Service的连接时会调用该方法，目前Android是通过IBind机制实现与服务的连接。
         * @param name 实际所连接到的Service组件名称
         * @param service 服务的通讯信道的IBind，可以通过Service访问对应服务
         */
        @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG,"onServiceConnected");
        }

        /**
         * 当与Service之间的连接丢失的时候会调用该方法，
         * 这种情况经常发生在Service所在的进程崩溃或者被Kill的时候调用，
         * 此方法不会移除与Service的连接，当服务重新启动的时候仍然会调用 onServiceConnected()。
         * @param name 丢失连接的组件名称
         */
        @Override
            public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG,"onServiceDisconnected");
            // The rebind below has no BIND_AUTO_CREATE, so startService is what makes
            // RemoteService run again; mIsBound is not updated here.
            LocalService.this.startService(new Intent(LocalService.this, RemoteService.class));
            LocalService.this.bindService(new Intent(LocalService.this, RemoteService.class), LocalService.this.conn, Context.BIND_IMPORTANT);
        }
    }
}
