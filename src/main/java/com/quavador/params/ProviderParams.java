/*
 * Provider settings, with provider type cloud, VAD on and volume off by default, exported by toMap
 * as a map of three entries.
 */
package com.quavador.params;

import java.util.HashMap;
import java.util.Map;

/**
 * 核心服务参数
 */
public final class ProviderParams   {
    private String coreProvideType;
    private boolean vadEnable;
    private boolean volumeEnable;
    private Map<String, Comparable> values;

    public ProviderParams () {
        values = new HashMap<String, Comparable>();
        vadEnable = true;
        volumeEnable = false;
        coreProvideType = "cloud";
    }

    public final void setCoreProvideType(String coreProvideType) {
        this.coreProvideType = coreProvideType;
    }

    public final void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public final boolean isVadEnable() {
        return vadEnable;
    }

    public final String getCoreProvideType() {
        return coreProvideType;
    }

    public final void setVolumeEnable(boolean volumeEnable) {
        this.volumeEnable = volumeEnable;
    }


    /**
     * Writes into and returns the same map each time, so a caller's changes to it persist;
     * booleans go in as Integer 1 or 0.
     */
    public final Map toMap() {
        values.put("coreProvideType", coreProvideType);
        values.put("vadEnable", (vadEnable ? 1 : 0));
        values.put("volumeEnable", (volumeEnable ? 1 : 0));
        return values;
    }
}
