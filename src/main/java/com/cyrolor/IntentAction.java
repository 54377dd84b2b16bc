/*
 * Collects the string constants that parts of the program send with, or match against, Android
 * intents: broadcast action names, intent extra keys, and the command words carried in those
 * extras. Nothing here runs. Each field is a compile-time constant, so javac copies its value into
 * every class that reads it, and a changed value takes effect in a class only after that class is
 * recompiled. Senders and receivers match these strings exactly and case-sensitively, so both
 * sides must use the same field, or the same literal, for an intent to reach its receiver. Two
 * nested holders group the media-command names and the volume names.
 */
package com.cyrolor;

public class IntentAction {
    /**
     * Its text is a prefix of MEDIA_OPEN, MEDIA_CLOSE, LOWER_VOLUME, MAINUI_UPDATE and
     * SEND_TO_CANBUS, but those are written out as full literals rather than built from this
     * field, so editing it leaves them unchanged.
     */
    public static final String ACTION_HEAD = "com.cyrolor.intent.android";
    public static final String CATEGORY_LAUNCHER = "com.cyrolor.android.intent.category.LAUNCHER";
	public static final String ACTION_VIEW = "com.cyrolor.gallery.VIEW";
	
	/**
	 * Most actions from here on use the short xy.android. namespace, while some use xy.voice.,
	 * xy.xbtheadset., xy.gala. and other prefixes. The prefix is part of the exact match, so
	 * moving an action to another namespace breaks every sender or receiver still using the old
	 * text.
	 */
	public static final String ACTION_APS = "xy.android.aps";
	public static final String ACTION_VOL_SHOW = "xy.android.volume";
	public static final String ACTION_UNLOCK_SCREEN = "xy.android.unlock.screen";
	public static final String ACTION_LOCK_SCREEN = "xy.android.lock.screen";
	/**
	 * ACTION_USER_CONNECTED, ACTION_GET_MEDIA_CONTENT and ACTION_UPDATE_MUSIC_LIST share the
	 * com.wifi.pnp.player. prefix, which keeps them apart from the xy.android. set.
	 */
	public static final String ACTION_USER_CONNECTED = "com.wifi.pnp.player.userconnected";
	public static final String ACTION_GET_MEDIA_CONTENT = "com.wifi.pnp.player.getmediacontent";
	public static final String ACTION_NAVI = "xy.android.navi";
	public static final String ACTION_MENU = "xy.android.menu";
	public static final String ACTION_MODE = "xy.android.mode";
	public static final String ACTION_PLAY = "xy.android.playpause";
    public static final String ACTION_MUTE = "xy.android.mute";
    public static final String ACTION_PREV = "xy.android.previousmedia";
	public static final String ACTION_NEXT = "xy.android.nextmedia";
    public static final String ACTION_FORCEPAUSE = "xy.android.forcepause";
    public static final String ACTION_FORCEPLAY = "xy.android.forceplay";
    /**
     * Matching is literal, so the text inside this value must stay exactly as it is, even where it
     * differs from the field name.
     */
    public static final String ACTION_PUSH_LOCATION = "com.cyrolor.intent.action.PUSH_LOACTION";
    public static final String ACTION_MCURADIORESET = "xy.android.mcu.radioreset";//MCU收音机复位
    public static final String ACTION_RADIO = "xy.android.radio";//收音机
    public static final String ACTION_MUSIC = "xy.android.music";//音乐
    public static final String ACTION_RADIO_FM_AM = "xy.android.radio.change";//收音机频率变化
    public static final String ACTION_RADIO_SCAN = "xy.android.radio_SCAN";//收音机搜台
	public static final String ACTION_VIDEO_SIGNAL = "xy.android.video.signal";//视频信号
	public static final String ACTION_VIDEO_NO_SIGNAL = "xy.android.video.no.signal";//视频无信号
	public static final String ACTION_BLUETOOTH = "xy.android.bluetooth";//蓝牙动作
	public static final String ACTION_BLUETOOTH_CONNECTED = "xy.android.bluetooth.connected";//蓝牙已连接
	public static final String ACTION_BLUETOOTH_DISCONNECTED = "xy.android.bluetooth.disconnected";//蓝牙已断开
	public static final String ACTION_HEADLAMP_ON = "xy.android.headlamp.on";//远近光灯同时开启
	public static final String ACTION_HEADLAMP_OFF = "xy.android.headlamp.off";//远近光灯同时关闭
	public static final String ACTION_RIGHT_AVIN_COME = "xy.android.rightavin.come";//倒车影像行车证等来电
	public static final String ACTION_RIGHT_AVIN_LEAVE = "xy.android.rightavin.leave";//倒车影像行车证等去电
	public static final String ACTION_VCYBER_SERVICE = "xy.android.vcyber.service";
	/**
	 * Same text as the platform TelephonyManager.ACTION_PHONE_STATE_CHANGED, so a filter on this
	 * field matches the system's call-state broadcast.
	 */
	public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";//呼叫电话广播
	public static final String ACTION_SEEK_PREV = "xy.android.seek_prev";//recorder seek to prev
	public static final String ACTION_SEEK_NEXT = "xy.android.seek_next";//recorder seek to next
	/**
	 * ACTION_SLEEP, ACTION_WAKEUP, ACTION_SCREEN_OFF and ACTION_SCREEN_ON use a com.android.
	 * prefix, not the platform's android.intent.action.SCREEN_OFF and SCREEN_ON. A filter on these
	 * fields therefore does not match the system screen broadcasts.
	 */
	public static final String ACTION_SLEEP = "com.android.suspend";
	public static final String ACTION_WAKEUP = "com.android.resume";
	public static final String ACTION_QUIT = "xy.android.quit";//退出
	public static final String ACTION_VOICE_PAUSE = "xy.voice.pause";//语音播放
    public static final String ACTION_VOICE_PALY = "xy.voice.play";//语音继续播放
	/**
	 * The three ACC-off values below are separate strings, so a receiver that must react to each
	 * one needs all three in its filter.
	 */
	public static final String ACTION_ACC_OFF_BEGIN = "xy.android.acc.off.begain";//acc关
	public static final String ACTION_ACC_OFF_UPPOS = "xy.android.acc.off.uppos";//acc关
	public static final String ACTION_ACC_OFF = "xy.android.acc.off";//acc关
	public static final String ACTION_ACC_ON = "xy.android.acc.on";//acc开
	public static final String ACTION_STANDBY_COME = "xy.android.standby.come";//进入待机
	public static final String ACTION_STANDBY_LEAVE = "xy.android.standby.leave";//退出待机
	public static final String ACTION_SOS = "xy.android.sos";
	public static final String ACTION_BRAKE_LEAVE = "xy.android.brake.leave";//PBC释放
	public static final String ACTION_BRAKE_COME = "xy.android.brake.come";//PBC踩下
	public static final String ACTION_AVIN_COME_FOR_VIDEO = "xy.android.avin.come.for.video";
	public static final String ACTION_AVIN_LEAVE_FOR_VIDEO = "xy.android.avin.leave.for.video";
	public static final String ACTION_AVIN_COME = "xy.android.avin.come";//行车证等来电
	public static final String ACTION_AVIN_LEAVE = "xy.android.avin.leave";//行车证等去电
    public static final String ACTION_SDCARD_FULL = "xy.android.SDCARD_FULL";// U盘满
	public static final String ACTION_SET_FM_FREQ = "xy.setfm.freq";//设置FM频率
    /**
     * Same text as AudioManager.VOLUME_CHANGED_ACTION and AudioManager.MEDIA_VOLUME_CHANGED_ACTION
     * below, so any of the three fields matches one and the same broadcast.
     */
    public static final String ACTION_VOL_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    public static final String ACTION_MEDIA_OPEN = "com.cyrolor.intent.android.MEDIA_OPEN";
    public static final String ACTION_MEDIA_CLOSE = "com.cyrolor.intent.android.MEDIA_CLOSE";
	public static final String ACTION_BT_INCALLSCREEN = "xy.xbtheadset.incallscreen";//进入到蓝牙通话界面
	public static final String ACTION_BT_OUTCALLSCREEN = "xy.xbtheadset.outcallscreen";//进入到蓝牙非通话界面
	public static final String ACTION_BT_STATUS_INCOMING = "xy.xbtheadset.incoming";//蓝牙来电
	public static final String ACTION_BT_STATUS_OUTGOING = "xy.xbtheadset.outgoing";//蓝牙去电
	public static final String ACTION_BT_STATUS_ONGOING = "xy.xbtheadset.ongoing";//蓝牙通话中
	public static final String ACTION_BT_STATUS_READY = "xy.xbtheadset.ready";
	public static final String ACTION_BT_STATUS_INIT = "xy.xbtheadset.init";
	public static final String ACTION_BT_STATUS_CONNECTED = "xy.xbtheadset.connected";//配对
	public static final String ACTION_BT_STATUS_CONNECTING = "xy.xbtheadset.connecting";//连接
	public static final String ACTION_BT_STATUS_MUSICON = "xy.xbtheadset.musicon";//打开蓝牙音乐状态图标
	public static final String ACTION_BT_STATUS_MUSICOFF = "xy.xbtheadset.musicoff";//关闭蓝牙音乐状态图标
	public static final String ACTION_HOMEBRO = "com.cyrolor.action.home";//返回桌面
	public static final String ACTION_EXIT_DIAL_SCREEN = "acloud.intent.action.EXIT_DIAL_SCREEN";
	public static final String ACTION_ENTER_DIAL_SCREEN = "acloud.intent.action.ENTER_DIAL_SCREEN";
	public static final String ACTION_LOWER_VOLUME = "com.cyrolor.intent.android.LOWER_VOLUME";
	public static final String ACTION_END_CALL = "xy.android.endcall";
	public static final String ACTION_ANSWER = "xy.android.call";
	public static final String ACTION_GALA_SCANFINISH = "xy.gala.scanfinished";
	public static final String ACTION_GALA_SCANSTART = "xy.gala.scanstart";//startService扫描U盘
	public static final String ACTION_VOICE_CONTROL = "xy.voice.control";
	public static final String ACTION_MAINUI_UPDATE = "com.cyrolor.intent.android.MAINUI_UPDATE";
	/**
	 * This is an extra key, not an action, placed beside ACTION_MAINUI_UPDATE. Like PARAM_COMMAND,
	 * PARAM_MUSIC_INDEX and PARAM_SWITCH_FIRST below, it is a bare word with no namespace, so it
	 * must not clash with another extra of the same name in one intent.
	 */
	public static final String KEY_EXTRA_MAINUI = "extras";
	public static final String GLA_SYSTEM_EXIT = "com.xygala.action.SYSTEM_EXIT";//系统程序关闭
	public static final String ACTION_KTV = "xy.android.ktv";
	public static final String ACTION_KID = "com.cyrolor.KID";
	public static final String ACTION_UPDATE_MUSIC_LIST = "com.wifi.pnp.player.updatemusiclist";
	public static final String PARAM_COMMAND = "command";
	public static final String PARAM_MUSIC_INDEX = "index";
	public static final String PARAM_SWITCH_FIRST = "switch_first";
    public static final String PACKAGE_ERROR = "android.intent.action.PACKAGE_ERROR";
    public static final String PACKAGE_INSTALL_FAILED_INSUFFICIENT = "android.intent.action.PACKAGE_INSTALL_FAILED_INSUFFICIENT_STORAGE";
    /**
     * Unlike the entries around it, this is a single camel-case word with no dots, so it does not
     * have the form of an intent action.
     */
    public static final String RESOLVER_SAVA_SYSTEM_STATUS = "SystemReadyBeforeBootCompleted";
    public static final String ACTION_SCREEN_OFF = "com.android.screen.off";
    public static final String ACTION_SCREEN_ON = "com.android.screen.on";
    public static final String ACTION_SEND_TO_CANBUS = "com.cyrolor.intent.android.XY.ANDROID.CANBUSDISPINFO1";

    // 多媒体事件
    public class Media{
        // 音乐
        public static final String ACTION_MUSIC = "com.cyrolor.android.intent.MUSIC";
        /**
         * Inside Media, the simple name ACTION_MUSIC means the field just above,
         * com.cyrolor.android.intent.MUSIC, which differs from the outer xy.android.music. Code
         * inside Media needs IntentAction.ACTION_MUSIC to reach the outer one.
         */
        public static final String EXTRA_METHOD = "method";
        public static final String EXTRA_METHOD_PARAM = "method_param";
        public static final String EXTRA_METHOD_PARAMS = "method_params";
        /**
         * The nine METHOD_* values are distinct and all begin with method_, so plain equals
         * comparisons tell them apart.
         */
        public static final String METHOD_INIT = "method_init";
        public static final String METHOD_RELEASE = "method_release";
        public static final String METHOD_ACTION = "method_action";
        public static final String METHOD_PLAY = "method_play";
        public static final String METHOD_SEEK = "method_seek";
        public static final String METHOD_PAUSE = "method_pause";
        public static final String METHOD_START = "method_start";
        public static final String METHOD_STOP = "method_stop";
        public static final String METHOD_SCAN = "method_scan";
        // play 中的参数
        public static final String VIDEO_PARAM = "param";
        public static final String PARAM_PLAY_PATH = "path";
        /**
         * Same text as the platform BaseColumns._ID column name; PARAM_MUSIC_TYPE uses the same
         * leading underscore form.
         */
        public static final String PARAM_MUSIC_ID = "_id";
        public static final String PARAM_MUSIC_TYPE = "_type";
    }

    // AudioManager中广播事件
    public class AudioManager {
        /**
         * Media and this holder are inner classes, not static ones, yet their static final String
         * fields compile because each is a constant expression, and they are read as
         * IntentAction.AudioManager.X without any instance. Within IntentAction, the simple name
         * AudioManager means this holder, so the platform class must be written as
         * android.media.AudioManager. This value and the three EXTRA_ keys carry the same text the
         * Android platform uses for its volume-change broadcast and its extras.
         */
        public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
        /**
         * MCU_MUTE_STATE and MCU_MAIN_VOLUME are bare names without dots, unlike the xy.android.
         * actions further down.
         */
        public static final String MCU_MUTE_STATE = "McuMuteState";
        public static final String MCU_MAIN_VOLUME = "McuMainVolume";// MCU主音量发生改变
        public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
        public static final String EXTRA_PREV_VOLUME_STREAM_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE";
        public static final String MEDIA_VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";// 系统媒体音量发生改变

        /**
         * Same text as the outer IntentAction.ACTION_MUTE, so both fields match one broadcast.
         * ACTION_MUTE_APK adds a .apk suffix and is a separate action.
         */
        public static final String ACTION_MUTE = "xy.android.mute";// APK静音操作
        public static final String ACTION_MUTE_APK = "xy.android.mute.apk";// APK静音操作
        public static final String ACTION_MCU_MAIN_VOLUME_ADJUST = "xy.android.main.volume";// MCU主音量调节
        /**
         * MCU_MAIN_VOLUME and this action share the same comment but are different strings, so a
         * filter for one does not match the other.
         */
        public static final String ACTION_MCU_MAIN_VOLUME_CHANGED = "xy.android.main.volume.changed";// MCU主音量发生改变
    }
}
