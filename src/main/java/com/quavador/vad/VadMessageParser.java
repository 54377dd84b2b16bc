/*
 * Parses JSON status strings and turns them into VadListener callbacks. isVadMessage checks
 * whether a string carries a volume or vad_status key. handleMessage forwards volume readings
 * directly and runs vad_status through a small state machine kept in vadState, so start and end
 * are reported only on real transitions.
 */
package com.quavador.vad;

import android.text.TextUtils;

import com.quavador.common.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VadMessageParser {
    private static String TAG = VadMessageParser.class.getSimpleName();
    private VadListener listener;
    /**
     * Starts at -1, so a start status is ignored until an idle status has been seen.
     */
    private int vadState = -1; /* 语音状态, -1表示初始, 0表示空闲, 1表示开始, 2表示结束 */

    public VadMessageParser(VadListener l) {
        this.listener = l;
    }

    /**
     * Empty, null or unparsable input returns false; a parse error is printed, not thrown.
     */
    public static boolean isVadMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                JSONObject jo = new JSONObject(message);
                return jo.has("volume") || jo.has("vad_status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true whenever either key is present, even if the status value raised no callback.
     * Unlike isVadMessage, a malformed string is rethrown wrapped in a RuntimeException.
     */
    public final boolean handleMessage(String message) {
        boolean handled = false;
        try {
            if (!TextUtils.isEmpty(message)) {
                JSONObject json = new JSONObject(message);
                if (json.has("volume")) {
                    // Read as a double and narrowed to float for the listener.
                    double vol = json.getDouble("volume");
                    listener.onVolume((float) vol);
                    handled = true;
                }
                if (json.has("vad_status")) {
                    int vadStatus = json.getInt("vad_status");
                    handled = true;
                    // Example: statuses 1, 0, 1, 1, 2 give the following. The first 1 is ignored
                    // because the state is -1, 0 sets idle, the next 1 fires onVadStart2, the
                    // repeated 1 is ignored and 2 fires onVadEnd.
                    switch (vadStatus) {
                        case 0:
                            if (vadState != 0) {
                                vadState = 0;
                                LogConfig.debug(TAG, "vad_idle: " + System.currentTimeMillis());
                            }
                            break;
                        case 1:
                            if (vadState == 0) {
                                vadState = 1;
                                listener.onVadStart2();
                                LogConfig.debug(TAG, "vad_start: " + System.currentTimeMillis());
                            }
                            break;
                        case 2:
                            // End is accepted from idle as well as from speaking. Once the state
                            // is 2, repeated 2s are ignored, and a 1 is ignored until a 0 arrives.
                            if (vadState == 1 || vadState == 0) {
                                vadState = 2;
                                LogConfig.debug(TAG, "vad_end: " + System.currentTimeMillis());
                                listener.onVadEnd();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return handled;
    }
}
