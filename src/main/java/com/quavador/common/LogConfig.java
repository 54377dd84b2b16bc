package com.quavador.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's log. debug output needs debugEnabled and info output verboseEnabled (AIConstant.openLog
 * sets both); warnings and errors are always written. With enabled set and a log file given by
 * setLogFile, every written line is also appended to that file.
 */
public final class LogConfig {
    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;
    /**
     * Controls only the file copy; logcat output depends on debugEnabled and verboseEnabled alone.
     */
    public static boolean enabled = false;
    private static File logFile;

    private LogConfig() {
    }

    /**
     * The file is placed in the external cache directory.
     */
    public static void setLogFile(Context context, String fileName) {
        String dir = Util.getExternalCacheDir(context);
        // Without an external cache directory the log file stays off, even with enabled set.
        logFile = dir == null ? null : new File(dir, fileName);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            write(Log.DEBUG, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (verboseEnabled) {
            write(Log.INFO, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Short form of info.
     */
    public static void a(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Short form of error.
     */
    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Short form of debug.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        // String.valueOf keeps a null message out of Log.println. The file line shows null as
        // "null" through concatenation.
        Log.println(priority, tag, String.valueOf(msg));
        // Read into a local once, so a concurrent setLogFile cannot change the file between the
        // check and the write.
        File file = logFile;
        if (enabled && file != null) {
            // The class lock keeps lines from different threads whole and in order within the
            // file.
            synchronized (LogConfig.class) {
                try {
                    // Opened in append mode and closed for every line, so each line reaches the
                    // file before write returns.
                    FileWriter writer = new FileWriter(file, true);
                    try {
                        writer.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    // Uses android.util.Log directly, because calling write from here could loop
                    // on the same failure.
                    Log.w("LogConfig", "cannot write " + file, e);
                }
            }
        }
    }
}
