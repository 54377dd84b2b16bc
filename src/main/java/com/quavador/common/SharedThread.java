package com.quavador.common;

import android.os.HandlerThread;

/**
 * The one started HandlerThread that all engines share for their messages. It is never quit.
 */
public final class SharedThread {
    private static HandlerThread thread;

    private SharedThread() {
    }

    /**
     * Synchronized so concurrent first calls create and start just one thread.
     */
    public static synchronized HandlerThread getInstance() {
        if (thread == null) {
            thread = new HandlerThread("quavador shared msg handle th");
            thread.start();
        }
        return thread;
    }
}
