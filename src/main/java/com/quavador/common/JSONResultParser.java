/*
 * Parses one recognition result string into a JSONObject once, in the constructor, and copies the
 * top-level ids, the "result" block and its "post" block into fields that the getters then return
 * unchanged. Missing keys fall back to the defaults given by the optX calls or to the field
 * initialisers. A JSONException anywhere stops parsing at that point, so every field not yet
 * reached keeps its initial value. getNBestRec is the only getter that computes anything: it
 * removes repeated candidates, or falls back to rec.
 */
package com.quavador.common;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json结构，提供获取解析后的数据
 */
public class JSONResultParser {

    /**
     * Stays null when the constructor's string is not valid JSON, because the exception is caught
     * before assignment.
     */
    private JSONObject json;

    private String version = "";
    private String applicationId = "";
    private String userId = "";
    private String sessionId = "";
    private String recordId = "";
    private String audioUrl = "";
    private String error = "";
    private String info = "";
    private int errId = -1;

    private String rec = null;
    private String var = null;
    private String rawRec = null;
    /**
     * Starts at 1, is replaced by the top-level "eof", and is replaced again by result's own "eof"
     * when present.
     */
    private int eof = 1;
    private String[] nbest;
    private double[] nbestConf;
    private double conf = -1.0d;
    private String asr_version = "";
    private int systime = -1;
    private int wavtime = -1;
    private double rtf = -1;
    private int forceout = 0;
    private int viteVad = 0;
    private String pinyin = "";
    private String emotion = null;
    private String sex = null;
    private JSONObject result;
    private String input = null;// 用于接收近实时返回的asr信息
    private JSONObject semantics;
    private JSONObject sem = null;
    private JSONArray nbestSem = null;


    public JSONResultParser(String cloudResult) {
        try {
            this.json = new JSONObject(cloudResult);
            // version
            this.version = json.optString("version");
            this.applicationId = json.optString("applicationId");
            this.userId = json.optString("userId");
            this.sessionId = json.optString("sessionId");
            this.recordId = json.optString("recordId");
            this.audioUrl = json.optString("audioUrl");
            this.eof = json.optInt("eof", 1);
            // The "result" key, if present, must hold an object; any other value makes
            // getJSONObject throw, which ends parsing here.
            if (json.has("result")) {
                this.result = json.getJSONObject("result");
                if (result != null) {
                    if (result.has("rec")) {
                        // rec is rawRec with only the ' ' character removed, e.g. "turn on"
                        // becomes "turnon"; tabs and other whitespace are kept.
                        this.rawRec = result.optString("rec", null);
                        //去除所有空格
                        if (this.rawRec != null)
                            this.rec = this.rawRec.replaceAll(" ", "");
                    }

                    pinyin = result.optString("pinyin");

                    if (result.has("var")) {
                        this.var = result.optString("var");
                    }

                    if (result.has("eof")) {
                        this.eof = result.optInt("eof", 1);
                    }

                    // An absent or empty array leaves the nbest field null, which makes
                    // getNBestRec fall back to rec.
                    JSONArray nbest = result.optJSONArray("nbest");
                    if (null != nbest && nbest.length() > 0) {
                        this.nbest = new String[nbest.length()];
                        for (int i = 0; i < nbest.length(); i++) {
                            this.nbest[i] = nbest.getString(i);
                        }
                    }

                    JSONArray nbestConf = result.optJSONArray("nbest_conf");
                    if (null != nbestConf && nbestConf.length() > 0) {
                        this.nbestConf = new double[nbestConf.length()];
                        for (int i = 0; i < nbestConf.length(); i++) {
                            // getDouble throws on a non-numeric entry, and the outer catch then
                            // skips every later field, conf through input included.
                            this.nbestConf[i] = nbestConf.getDouble(i);
                        }
                    }

                    this.conf = result.optDouble("conf", -1.0d);
                    this.asr_version = result.optString("version");
                    // Once a result block exists, optInt returns 0 for a missing key, so systime,
                    // wavtime, forceout and viteVad become 0 rather than -1; a missing "RTF" gives
                    // NaN.
                    this.systime = result.optInt("systime");
                    this.wavtime = result.optInt("wavtime");
                    this.forceout = result.optInt("forceout");
                    this.rtf = result.optDouble("RTF");

                    this.viteVad = result.optInt("vite_vad");


                    // Semantic output, emotion and sex are read only from the nested "post"
                    // object; without it they stay null.
                    JSONObject postMap = result.optJSONObject("post");
                    if (null != postMap) {
                        this.nbestSem = postMap.optJSONArray("nbest_sem");
                        this.sem = postMap.optJSONObject("sem");
                        this.emotion = postMap.optString("emotion", null);
                        this.sex = postMap.optString("sex", null);
                    }

                    this.semantics = result.optJSONObject("semantics");
                    this.input = result.optString("input", null);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAsr_version() {
        return asr_version;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * 获取识别置信度
     *
     * @return 未返回时为-1
     */
    public double getConf() {
        return conf;
    }

    public String getEmotion() {
        return emotion;
    }

    public int getEof() {
        return eof;
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    public int getForceout() {
        return forceout;
    }


    public String getInfo() {
        return info;
    }


    /**
     * 获取近实时识别结果
     */
    public String getInput() {
        return input;
    }

    public JSONObject getJSON() {
        return json;
    }


    /**
     * Keeps the first occurrence of each candidate in its original order, e.g. ["a","b","a"] gives
     * ["a","b"]; with no nbest it returns a one-element array holding rec, which may be null.
     */
    public String[] getNBestRec() {
        String[] nbest = null;
        if (this.nbest != null && this.nbest.length > 0) {
            //去除重复的item
            String[] candidates = this.nbest;
            List<String> list = new LinkedList<String>();
            for (int i = 0; i < candidates.length; i++) {
                if (!list.contains(candidates[i]))
                    list.add(candidates[i]);
            }
            nbest = list.toArray(new String[list.size()]);
        } else {
            //返回默认的rec
            nbest = new String[]{this.rec};
        }
        return nbest;
    }

    public JSONArray getNbestSem() {
        return nbestSem;
    }

    public double[] getNbestconf() {
        return nbestConf;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRawRec() {
        return rawRec;
    }

    public String getRec() {
        return rec;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * 获取json中的result部分，可能为null
     */
    public JSONObject getResult() {
        return result;
    }

    /**
     * Returns the same object as getResult.
     */
    public JSONObject getResultJSON() {
        return result;
    }

    /**
     * @return the rtf
     */
    public double getRtf() {
        return rtf;
    }

    public JSONObject getSem() {
        return sem;
    }

    /**
     * @return semantics
     */
    public JSONObject getSemantics() {
        return semantics;
    }

    public String getSessionId() {
        return sessionId;
    }


    public String getSex() {
        return sex;
    }

    public int getSystime() {
        return systime;
    }

    public String getUserId() {
        return userId;
    }

    public String getVar() {
        return var;
    }

    public String getVersion() {
        return version;
    }

    /**
     * @return the viteVad
     */
    public int getViteVad() {
        return viteVad;
    }


    public int getWavtime() {
        return wavtime;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static void main(String[] args) {

    }

}
