/*
 * Wraps the native "aiengine" library, loaded once when the class initializes. Each instance keeps
 * the native handle from create, and its wrapper methods pass that handle to the matching static
 * native function. The expected order is create, then start with JSON parameters and a callback,
 * then feed audio, then stop or cancel, and finally delete, which resets the handle to 0. start
 * and getOption turn native-filled byte buffers into strings; the other wrappers return the native
 * int result unchanged.
 */
package com.quavador;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.common.LogConfig;

public class AIEngine
{
    /**
     * Native engine handle: 0 until create stores the native result, and set back to 0 by delete.
     */
    private long handle = 0L;
    private static String TAG = AIEngine.class.getName();

    /**
     * A missing library is only logged, so the class still loads, but any later native call will
     * throw UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            LogConfig.debug(TAG, "before load aiengine library");
            LogConfig.debug(TAG, "library path = " + System.getProperty("java.library.path"));
            System.loadLibrary("aiengine");
            LogConfig.debug(TAG, "after load aiengine library");
        }
        catch (UnsatisfiedLinkError libaiengine_notfound)
        {
            LogConfig.error("QuavaDor Error", "Please check useful libaiengine.so, and put it in your libs dir!");
        }
    }

    public AIEngine()
    {
    }

    public static native int aiengine_cancel(long engine);

    public static native int aiengine_delete(long engine);

    public static native int aiengine_echo(long engine, byte[] data, byte[] refData, int size, int flag);

    public static native int aiengine_feed(long engine, byte[] data, int size);

    public static native int aiengine_log(long engine, String message);

    public static native long aiengine_new(String config, Object context);

    public static native int aiengine_opt(long engine, int option, byte[] data, int size);

    public static native int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback);

    public static native int aiengine_stop(long engine);

    public final int feed(byte[] data)
    {
        // Sends the whole array, so data must be non-null.
        return aiengine_feed(this.handle, data, data.length);
    }

    public final int echo(byte[] data, int size)
    {
        // Passes a null reference buffer and flag 1; size lets the caller send only the first size
        // bytes of data.
        return aiengine_echo(this.handle, data, null, size, 1);
    }

    public final long getHandle()
    {
        return this.handle;
    }

    public final long create(String config, Context context)
    {
        // Whatever aiengine_new returns becomes the handle for every later call, and it is also
        // returned so the caller can check it.
        this.handle = aiengine_new(config, context);
        LogConfig.debug(TAG, "AIEngine.new():" + this.handle);
        return this.handle;
    }

    public final String getOption(int option) {
		byte[] buf = new byte[1024];
		// The native side gets the 1024-byte capacity and returns a length. For a result of 5, the
		// first 5 bytes are decoded and trimmed; 0 or a negative result gives null.
		int len = aiengine_opt(this.handle, option, buf, 1024);
		if (len > 0) {
			return new String(buf, 0, len).trim();
		}
		return null;
	}

    public final String start(String json, aiengine_callback callback)
    {
        String start_result = null;
        // A null or empty json skips the native call and returns null.
        if (!TextUtils.isEmpty(json))
        {
            // The native start writes its id into this 64-byte buffer. All 64 bytes are decoded,
            // and trim removes trailing NUL characters because they are below U+0020.
            byte[] p_result = new byte[64];
            LogConfig.debug(TAG, "AIEngine.start():" + this.handle);
            int result = aiengine_start(this.handle, json, p_result, callback);
            // A negative code is logged and null is returned; 0 or above returns the decoded id.
            if ( result < 0 ) {
                LogConfig.error(TAG, "AIEngine.start() failed! Error code: " + result);
            }
            else
                start_result = new String(p_result).trim();
        }
        return start_result;
    }

    public final int stop()
    {
        LogConfig.debug(TAG, "AIEngine.stop():" + this.handle);
        return aiengine_stop(this.handle);
    }

    public final void setOption(byte[] data)
    {
        // Always uses option 2. data.toString() logs the array's identity, not its contents.
        LogConfig.debug(TAG, "AIEngine.opt(): type:" + 2 + " data:" + data.toString() + " :" + this.handle);
        aiengine_opt(this.handle, 2, data, data.length);
    }

    public final int cancel()
    {
        LogConfig.debug(TAG, "AIEngine.cancel():" + this.handle);
        return aiengine_cancel(this.handle);
    }

    public final int delete()
    {
        LogConfig.debug(TAG, "AIEngine.delete():" + this.handle);
        int result = aiengine_delete(this.handle);
        LogConfig.debug(TAG, "AIEngine.delete() finished:" + this.handle);
        // Cleared after the native delete whatever its result, and the native code is returned to
        // the caller.
        this.handle = 0L;
        return result;
    }

    /**
     * Callback handed to aiengine_start; run gets an id, a type code, and a data buffer whose
     * valid length is size.
     */
    public interface aiengine_callback
    {
        int run(byte[] id, int type, byte[] data, int size);
    }
}
