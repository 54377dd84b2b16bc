/*
 * Cloud dialog request settings typed cn.dlg.ita. Setters pre-format each option as a key=value;
 * fragment, or null to drop it, and getParams joins the non-null fragments in a fixed order
 * (location, nbest, domain, dlg_domain, lbs_city, VAD split) into the env key. getParams also
 * turns echo on or off depending on whether refText is set.
 */
package com.quavador.params;

import android.text.TextUtils;

import com.quavador.JsonUtils;
import com.quavador.common.AIConstant;
import com.quavador.speech.SpeechRequestParams;

import org.json.JSONObject;

/**
 * 云端语义参数
 *
 */
public final class CloudDialogParams extends SpeechRequestParams {

    private String location ;
    private String nbestEnv;
    private String domain ;
    private int     vadRestartMode ;
    private String refText;
    private String dlgDomain;
    private String lbsCity;

    public CloudDialogParams() {
        setCoreType("cn.dlg.ita");
        vadRestartMode = 0 ;
        setName("CloudDialogParams");
    }

    public final void setNbest(int nbest) {
        // Out-of-range values clear any earlier fragment; in range the number is quoted, e.g. 2
        // gives nbest="2"; when 2 does not exceed AIConstant.MAX_NBEST_VALUE.
        if (nbest <= 0 || nbest > AIConstant.MAX_NBEST_VALUE) {
            nbestEnv = null;
            return;
        }
        nbestEnv = "nbest=\""+ nbest+"\";";
    }

    /**
     * 设置地理位置。
     * @param city 所在地级市。如：石家庄市
     * @param loc 地址。如：中国石家庄市
     * @param lat 纬度
     * @param lon 经度
     */
    public final void setLocation(String city, String loc ,float lat, float lon) {
        // Null text becomes empty so the fragment never holds null; e.g. city A, loc B, 38.0 and
        // 114.5 give city="A";loc="B";latitude=38.0;longitude=114.5;.
        city = city == null ? "" : city;
        loc = loc == null ? "" : loc;
        location = "city=\""+city+"\";" +"loc=\""+ loc +"\";" +"latitude="+lat+";longitude="+lon+";";
    }

    public final void setVadRestartMode(int mode) {
        vadRestartMode = mode ;
    }

    @Override
    public final void setCoreName(String mCoreName) {
        super.setCoreName(mCoreName);
    }

    @Override
    public final JSONObject getParams() {
        // A non-empty refText turns echo off and sends the text; otherwise echo goes back on and
        // any refText left from an earlier call is removed.
        if (!TextUtils.isEmpty(refText)) {
            setEchoEnabled(false);
            JsonUtils.putSafely(this.params, "refText", refText);
        } else {
            setEchoEnabled(true);
            JsonUtils.removeKey(this.params, "refText");
        }

        StringBuilder envBuilder = new StringBuilder();
        if (location != null) {
            envBuilder.append(location);
        }
        if (nbestEnv != null) {
            envBuilder.append(nbestEnv);
        }
        if (domain != null) {
            envBuilder.append(domain);
        }
        if (dlgDomain != null) {
            envBuilder.append(dlgDomain);
        }
        if (lbsCity !=null) {
            envBuilder.append(lbsCity);
        }

        // Same mapping as the recognition params: 1 adds frame split, 2 adds frame split and VAD
        // restart, other values nothing.
        if (vadRestartMode != 0) {
            if (vadRestartMode == 1) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 0;");
            } else if (vadRestartMode == 2) {
                envBuilder.append("use_frame_split= 1;");
                envBuilder.append("use_vad_restart= 1;");
            }
        }
        JsonUtils.putSafely(this.params, "env", envBuilder.toString());

        return super.getParams();
    }

    public final void setRefText(String refText) {
        this.refText = refText;
    }

    public final void setDomain(String domain) {
        // Null or empty clears the fragment so getParams skips it; dlg_domain and lbs_city below
        // follow the same rule.
        if (!TextUtils.isEmpty(domain)) {
            this.domain = "domain=\"" + domain + "\";";
        } else {
            this.domain = null;
        }
    }

    public final void setDlgDomain(String domain){
        if (!TextUtils.isEmpty(domain)) {
            this.dlgDomain = "dlg_domain=\"" + domain + "\";";
        } else {
            this.dlgDomain = null;
        }
    }

    public final void setLbsCity(String city) {
        if (!TextUtils.isEmpty(city)) {
            this.lbsCity = "lbs_city=\"" + city + "\";";
        } else {
            this.lbsCity = null;
        }
    }

}
