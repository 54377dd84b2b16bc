/*
 * Deletes the ".serialNum" file from the context's resource directory if it exists; the static
 * block only evaluates the class's canonical name.
 */
package com.quavador;

import android.content.Context;

import com.quavador.common.Util;

import java.io.File;

public class SerialNumberCleaner
{
    static {
        SerialNumberCleaner.class.getCanonicalName();
    }

    public static void deleteSerialNumber(Context context)
    {
        File file = new File(Util.getResourceDir(context), ".serialNum");
        if (file.exists())
        {
            file.delete();
        }
    }
}
