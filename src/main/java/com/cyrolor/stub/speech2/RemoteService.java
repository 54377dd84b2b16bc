/*
 * Runs a bindable service whose binder answers getName with a fixed label. On each start command
 * it binds to LocalService, and after a disconnect it starts and binds LocalService again.
 */
package com.cyrolor.stub.speech2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyrolor.utils.Logcat;

/**
 * 描述 远程Service: the keep-alive partner of LocalService. Each binds the other and starts and
 * binds it again when the link drops.
 */
public class RemoteService extends Service {
    public static final String TAG = "RemoteService";
    private MyService myService = new MyService();
    private ServiceConnection conn = new MyServiceConnection();
    private boolean mIsBound = false;

    @Override
    public IBinder onBind(Intent intent) {
        return myService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logcat.d(TAG, "onStartCommand");
        // BIND_AUTO_CREATE creates LocalService if it is not running; the result is kept so
        // onDestroy unbinds only after a bind that succeeded.
        mIsBound = bindService(new Intent(this, LocalService.class), conn, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        // START_STICKY asks the system to recreate this service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mIsBound) {
            unbindService(conn);
        }
        super.onDestroy();
    }

    class MyService extends SpeechService.Stub {
        @Override
        public String getName() throws RemoteException {
            return "远程连接";
        }
    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logcat.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logcat.d(TAG, "onServiceDisconnected");
            // The bind below has no BIND_AUTO_CREATE and so would not create LocalService itself,
            // which is why it is started first.
            RemoteService.this.startService(new Intent(RemoteService.this, LocalService.class));
            RemoteService.this.bindService(new Intent(RemoteService.this, LocalService.class), conn, Context.BIND_IMPORTANT);
        }
    }
}
