/*
 * Thin facade over the ManageQuavador singleton for voice-learning recording: creating the
 * instance initializes the learning engine, and the callback, start and stop calls are all
 * forwarded to ManageQuavador.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.cyrolor.GalaApplication;
import com.telnedex.quavador.quavador.ManageQuavador;

/**
 * 在一切开始之前
 * 获取实例 RecordUtils.getInstance();
 * 设置回调 RecordUtils.getInstance().setRecordInterface(callback);
 * 开始录制 RecordUtils.getInstance().startRecording();
 * 停止录制 RecordUtils.getInstance().stopRecording();
 */
public class RecordUtils {

    private static RecordUtils mRecordUtils = null;
    private MediaRecorder mMediaRecorder = null;
    private Context mContext = null;

    /**
     * Only getInstance calls this, and it passes the application context.
     */
    private RecordUtils(Context context) {
        mContext = context;
        ManageQuavador.getInstance().initLearningQuavador();
    }

    public static RecordUtils getInstance() {
        if (mRecordUtils == null) {
            mRecordUtils = new RecordUtils(GalaApplication.getApplication());
        }

        return mRecordUtils;
    }

    /**
     * Stops recording and tears down ManageQuavador, then clears the singleton so the next
     * getInstance initializes the learning engine again.
     */
    public static void removeInstance() {
        if (mRecordUtils != null) {
            mRecordUtils.destoryRecord();
        }

        mRecordUtils = null;
    }

    private void destoryRecord() {
        stopRecording();

        ManageQuavador.getInstance().destoryManageQuavador(false);
    }

    public void setRecordInterface(ManageQuavador.VoiceLearningInterface callback) {
        ManageQuavador.getInstance().setVoiceLearningInterface(callback);
    }

    public boolean startRecording() {
        return ManageQuavador.getInstance().startAsrEngine(true);
    }

    public void stopRecording() {
        ManageQuavador.getInstance().stopMixRecord();
    }
}
