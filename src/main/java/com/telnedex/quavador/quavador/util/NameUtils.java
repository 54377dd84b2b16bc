/*
 * Holds the custom wake-up name, loaded from the "wake_up_name" preferences when the singleton is
 * created and written back when it changes. getWakeUpName shows it or a default string resource,
 * and getWakeUpNames turns it into space-separated pinyin wake-up phrases.
 */
package com.telnedex.quavador.quavador.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyrolor.GalaApplication;
import com.cyrolor.hanzi.HanziToPinyinUtil;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.utils.ListUtils;
import com.cyrolor.utils.Logcat;

import java.util.List;

public class NameUtils {
    private static NameUtils pThis = null;
    private String mWakeUpName = "";

    private static final String WAKE_UP_NAME_CONFIG = "wake_up_name";
    private static final String NAME_FILED = "name";

    private static final String[] DEAFULT_WAKE_UP_NAMES = {"huan huan ni hao", "ni hao huan huan"};

    public static NameUtils getInstance() {
        if (pThis == null) {
            pThis = new NameUtils();
        }

        return pThis;
    }

    private NameUtils() {
        SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences(WAKE_UP_NAME_CONFIG, 0);
        mWakeUpName = settings.getString(NAME_FILED, "");
    }

    /**
     * An empty stored name, as on first run, falls back to R.string.xiaole.
     */
    public String getWakeUpName() {
        if (TextUtils.isEmpty(mWakeUpName)) {
            return GalaApplication.getApplication().getString(R.string.xiaole);
        } else {
            return mWakeUpName;
        }

    }

    /**
     * Nothing is written when the name is unchanged; setting an empty name makes getWakeUpNames
     * return only the defaults.
     */
    public void setWakeUpName(String name) {
        if (!TextUtils.equals(mWakeUpName, name)) {
            mWakeUpName = name;
            SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences(WAKE_UP_NAME_CONFIG, 0);
            settings.edit().putString(NAME_FILED, name).commit();
        }
    }

    public String[] getWakeUpNames() {
        String[] wakeUpNames;
        if (!TextUtils.isEmpty(mWakeUpName)) {
            wakeUpNames = new String[2];

            final List<String> pinyins = HanziToPinyinUtil.getPinYinList(mWakeUpName);
            String pinyin = "";
            for (int i = 0; i < pinyins.size(); i++) {
                pinyin += pinyins.get(i);
                if (i != pinyins.size() - 1) {
                    pinyin += " ";
                }
            }

            // Syllables "xiao le" give "ni hao xiao le" and "xiao le ni hao", which are then
            // combined with the two default phrases through ListUtils.concat.
            wakeUpNames[0] = "ni hao " + pinyin;
            wakeUpNames[1] = pinyin + " ni hao";

            wakeUpNames = ListUtils.concat(wakeUpNames, DEAFULT_WAKE_UP_NAMES);
            for (int i = 0; i < wakeUpNames.length; i++) {
                Logcat.d("wakeUp pinyin[" + i + "]:" + wakeUpNames[i]);
            }
        } else {
            // Without a custom name the static default array itself is returned.
            wakeUpNames = DEAFULT_WAKE_UP_NAMES;
        }

        return wakeUpNames;
    }
}
