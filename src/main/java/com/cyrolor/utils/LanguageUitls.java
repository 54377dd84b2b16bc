/*
 * Reads the language code of the context's current locale and caches it in a private
 * shared-preferences file under a key the caller chooses, then reads it back. getCacheLanuageType
 * returns the default until setCacheLanuageType has stored that key.
 */
package com.cyrolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageUitls {
    private final static String ACTION_GALA_NAME = "ACTION_GALA_NAME_LANGUAGE";

    public static String getLanguageType(Context mContext){
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    public static void setCacheLanuageType(Context mContext, String key){
        String language = getLanguageType(mContext);
        SharedPreferences mPreferences = getSharedPreferences(mContext);
        if(mPreferences!=null &&
                language!=null){
            mPreferences.edit().putString(key,language).apply();

        }
    }

    public static String getCacheLanuageType(Context mContext, String key){

        SharedPreferences mPreferences = getSharedPreferences(mContext);
        if(mPreferences==null ||
                key==null
                || "".equals(key)
        ){
            return null;
        }
        // A missing key yields "zh_CN", which has a different form from the bare codes that
        // getLanguage stores, such as "zh".
        return mPreferences.getString(key,"zh_CN");
    }



    private static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences(ACTION_GALA_NAME, Context.MODE_PRIVATE);
    }

}
