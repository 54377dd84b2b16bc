/*
 * Holds voice activity detection settings and renders them as JSON. prepareResource copies the
 * model file named by resourceName through Util and records its full path. toJson includes that
 * path only after prepareResource has run, so call prepareResource first. Defaults are vad.bin at
 * 16K, enabled, strip 2 and no pause time.
 */
package com.quavador.vad;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AISampleRate;
import com.quavador.JsonUtils;
import com.quavador.common.Util;

import java.io.File;

import org.json.JSONObject;

/**
 * VAD模块配置参数
 */
public final class VadConfig {
    private String resourceName = "vad.bin";
    /**
     * Empty until prepareResource fills it; toJson omits res while it is empty.
     */
    private String resourcePath = "";
    /**
     * Written into toJson as it stands, with 1 as the default.
     */
    private int enable = 1;
    private AISampleRate sampleRate;
    /**
     * Zero by default, which toJson treats as unset.
     */
    private int pauseTime;
    private int strip = 2;

    public VadConfig() {
        this("vad.bin", AISampleRate.SAMPLE_RATE_16K);
    }

    private VadConfig(String resourceName, AISampleRate sampleRate) {
        this.resourceName = resourceName;
        this.sampleRate = sampleRate;
    }

    /**
     * An empty or null name falls back to vad.bin before copying. The path is built as the
     * resource dir, File.separator and the name, such as <dir>/vad.bin, whatever status
     * Util.copyResource returns; that status is passed back to the caller.
     */
    public final synchronized int prepareResource(Context ctx) {
        if (TextUtils.isEmpty(resourceName)) {
            resourceName = "vad.bin";
        }
        int resStatus = Util.copyResource(ctx, this.resourceName);
        String resourceDir = Util.getResourceDir(ctx);
        resourcePath = resourceDir + File.separator + resourceName;
        return resStatus;
    }

    public final String getResourceName() {
        return resourceName;
    }

    public final void setEnable(int vadEnable) {
        enable = vadEnable;
    }

    public final void setSampleRate(AISampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public final int getEnable() {
        return enable;
    }

    public final void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }


    /**
     * Example: after prepareResource, with 16K and pauseTime 0, the output holds res, sampleRate,
     * strip 2 and enable 1, with no pauseTime key.
     */
    public final JSONObject toJson() {
        JSONObject j = new JSONObject();
        if (!TextUtils.isEmpty(resourcePath)) {
            JsonUtils.putSafely(j, "res", resourcePath);
        }
        if (sampleRate != null) {
            JsonUtils.putSafely(j, "sampleRate", sampleRate.getValue());
        }
        if (pauseTime > 0) {
            JsonUtils.putSafely(j, "pauseTime", pauseTime);
        }
        JsonUtils.putSafely(j, "strip", strip);
        JsonUtils.putSafely(j, "enable", enable);
        return j;
    }
}
