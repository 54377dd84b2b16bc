/*
 * Keeps the chosen avatar as an index into a fixed table of eight drawables, stored in the
 * "head_selection" preferences under "index" with 0 as default; getCurHead turns that index into a
 * resource id.
 */
package com.telnedex.quavador.quavador.util;

import android.content.SharedPreferences;

import com.cyrolor.GalaApplication;
import com.cyrolor.stub.speech2.R;

public class HeadSelectionUtils {
    private static final int[] RES_ID_S = {
            R.drawable.head_1,
            R.drawable.head_2,
            R.drawable.head_3,
            R.drawable.head_4,
            R.drawable.head_5,
            R.drawable.head_6,
            R.drawable.head_7,
            R.drawable.head_8,
    };

    private static HeadSelectionUtils pThis = null;

    public static HeadSelectionUtils getInstance() {
        if(pThis == null) {
            pThis = new HeadSelectionUtils();
        }

        return pThis;
    }

    /**
     * Returns the table itself, so changes made to the array affect every later lookup.
     */
    public int[] getHeads() {
        return RES_ID_S;
    }

    /**
     * An index outside 0 to 7, such as 9 or -1, falls back to the first drawable instead of
     * throwing.
     */
    public int getCurHead() {
        int nIndex = getCurHeadIndex();
        if(nIndex >= 0 && nIndex < RES_ID_S.length) {
            return RES_ID_S[nIndex];
        }else {
            return RES_ID_S[0];
        }
    }

    public void setCurHeadIndex(int nIndex) {
        SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences("head_selection", 0);
        settings.edit().putInt("index", nIndex).commit();
    }

    public int getCurHeadIndex() {
        SharedPreferences settings = GalaApplication.getApplication().getSharedPreferences("head_selection", 0);
        return settings.getInt("index", 0);
    }
}
