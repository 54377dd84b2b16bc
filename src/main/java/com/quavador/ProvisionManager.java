/*
 * Copies the resource named provision.file through Util.copyResource and builds its path under
 * Util's resource directory. The copy is synchronized and first resets an empty name to the
 * default.
 */
package com.quavador;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.common.Util;

import java.io.File;

public final class ProvisionManager {

    private String resourceName = "provision.file";

    ProvisionManager() {
    }

    public final synchronized int prepareResource(Context mContext) {
        if (TextUtils.isEmpty(resourceName)) {
            resourceName = "provision.file";
        }
        return Util.copyResource(mContext, resourceName);
    }

    public final String getResourcePath(Context mContext) {
        return Util.getResourceDir(mContext) + File.separator + resourceName;
    }
}
