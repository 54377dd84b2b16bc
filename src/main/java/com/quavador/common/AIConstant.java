package com.quavador.common;

import android.media.AudioFormat;

import com.quavador.GlobalFlags;

/**
 * Shared SDK constants. ECHO_ENABLE, REC_CHANNEL and the message types are mutable statics, so
 * every engine sees changes to them.
 */
public class AIConstant {
    public static final String AISERVER_PACKAGE = "com.quavador.aiserver";
    public static final String APK_NICK_NAME = "quavador_aiservice.imy";
    public static final String ACTION_VOICE_INPUT = "com.quavador.action.voiceinput";

    public static final int CUSTOMASR_MODE_GENERATE = 0;
    public static final int CUSTOMASR_MODE_ASR = 1;

    /**
     * 语音唤醒 RET_MODE_1
     */
    public static final int WAKEUP_RET_MODE_1 = 1;

    /**
     * 语音唤醒 RET_MODE_2
     */
    public static final int WAKEUP_RET_MODE_2 = 2;

    /**
     * ASR_ATH is above ASR_LTH; code comparing a confidence against them relies on that order.
     */
    public static final float ASR_ATH = 0.6f;
    public static final float ASR_LTH = 0.4f;

    /**
     * 默认的Nbest值
     */
    public static final int DEFAULT_NBEST_VALUE = 1;
    /**
     * 最大Nbest值
     */
    public static final int MAX_NBEST_VALUE = 10;


    /**
     * 当前SDK版本号
     */
    public static final String SDK_VERSION = "1.9.5.9";

    /**
     * EngineInit message type JSON
     */
    public static int AIENGINE_MESSAGE_TYPE_JSON = 1;
    /**
     * EngineInit message type BIN
     */
    public static int AIENGINE_MESSAGE_TYPE_BIN = 2;


    /**
     * 声纹文件夹
     */
    public static final String SV_FOLDER = "quavador_sv";
    /**
     * 声纹训练模式
     */
    public static final int SV_MODE_TRAIN = 0;
    /**
     * 声纹生成模式
     */
    public static final int SV_MODE_GENERATE = 1;
    /**
     * 声纹识别模式
     */
    public static final int SV_MODE_DETECT = 2;


    /**
     * 是否打开回声消除
     */
    public static boolean ECHO_ENABLE = false;
    /**
     * 录音输入通道数
     */
    public static int REC_CHANNEL = 1;


    /**
     * 唤醒引擎默认资源文件夹
     */
    public static final String RES_KEY_COMM = "comm";

    /**
     * 操作成功
     */
    public static final int OPT_SUCCESS = 0;


    /**
     * 操作失败
     */
    public static final int OPT_FAILED = -1;

    /**
     * VAD关闭
     */
    public static final int RT_MODE_OFF = 0;

    /**
     * VAD帧截音
     */
    public static final int RT_MODE_FRAME = 1;

    /**
     * VAD监测开始、静音切断
     */
    public static final int RT_MODE_VAD = 2;

    /**
     * 中文合成
     */
    public static final int CN_TTS = 0;
    /**
     * 英文合成
     */
    public static final int EN_TTS = 1;
    public static final int STYLE_DARK = 0;
    public static final int STYLE_LIGHT = 1;
    //默认为语音识别功能的activity request code
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;


    public static void setRecChannel(int channel) {
        REC_CHANNEL = channel;
    }

    /**
     * Use this instead of writing ECHO_ENABLE directly, because it also updates the echo channel
     * count and channel config in GlobalFlags.
     */
    public static void setEchoEnable(boolean enable) {
        AIConstant.ECHO_ENABLE = enable;

        GlobalFlags.echoChannelCount = ECHO_ENABLE ? 2 : 0;
        // Enabling sets 2 channels and stereo input; disabling sets 0 channels and mono input.
        GlobalFlags.echoChannelConfig = ECHO_ENABLE ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    }

    /**
     * Both flag sets are switched together so GlobalFlags and LogConfig stay consistent.
     */
    public static void openLog() {
        GlobalFlags.debugEnabled=true;
        GlobalFlags.verboseEnabled=true;
        LogConfig.debugEnabled = true;
        LogConfig.verboseEnabled = true;
    }

    public static void closeLog() {
        GlobalFlags.debugEnabled=false;
        GlobalFlags.verboseEnabled=false;
        LogConfig.debugEnabled = false;
        LogConfig.verboseEnabled = false;
    }


}
