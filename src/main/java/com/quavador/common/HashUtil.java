package com.quavador.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable names for keys, e.g. cache file names.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Lower-case hex MD5 of key followed by salt.
     */
    public static String hash(String key, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Key and salt are joined before hashing, so ("ab", "c") and ("a", "bc") give the same
            // name.
            byte[] bytes = digest.digest((key + salt).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
