package com.quavador.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Helpers shared by the engines: resource copying, device and network facts.
 */
public final class Util {
    private static final String TAG = "Util";

    private Util() {
    }

    /**
     * Copies the asset name into getResourceDir(context). Returns -1 when there is no such asset
     * (or no name), 1 when the file was written because it was missing or different, 0 when the
     * copy was already the same.
     */
    public static int copyResource(Context context, String name) {
        // A null or empty name counts as a missing asset.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        byte[] asset;
        try {
            // The whole asset is read into memory; readAll closes the stream.
            asset = readAll(context.getAssets().open(name));
        } catch (IOException e) {
            LogConfig.warn(TAG, name + " not found in assets");
            return -1;
        }
        File target = new File(getResourceDir(context), name);
        try {
            // Compares full contents, not sizes or dates, so an asset changed without a change in
            // size is still copied.
            if (target.isFile() && Arrays.equals(readAll(new FileInputStream(target)), asset)) {
                return 0;
            }
            // Creates subdirectories when name contains a path. A failure here surfaces as an
            // IOException when the file is opened.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(asset);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogConfig.error(TAG, "cannot copy " + name + ": " + e);
            // A partial file left by a failed write differs from the asset, so the next call
            // writes it again.
            return -1;
        }
        return 1;
    }

    /**
     * All bytes of in, which is closed afterwards.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Under InputStream's contract a non-empty buffer gives at least one byte or -1, so
            // this ends only at end of stream.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The directory resources are copied to: the app's files directory.
     */
    public static String getResourceDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Null when there is no external cache directory.
     */
    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The device id (Android id), empty when unknown.
     */
    public static String getDid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty rather than null, so callers can concatenate or compare it directly.
        return id == null ? "" : id;
    }

    /**
     * 0 without network, 1 on mobile data, 2 on Wi-Fi or any other connection.
     */
    public static int getNetworkQuality(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than TYPE_MOBILE, such as Ethernet, reports 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    /**
     * True in a plain JVM unit test, where no main looper runs.
     */
    public static boolean isUnitTesting() {
        return Looper.getMainLooper() == null;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at TYPE_WIFI. Wi-Fi that is present but not connected gives false.
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static String newUTF8String(byte[] data) {
        // Invalid UTF-8 sequences become replacement characters instead of throwing.
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Free bytes on external storage, 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplied as long, because block count times block size overflows int above 2 GB.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
