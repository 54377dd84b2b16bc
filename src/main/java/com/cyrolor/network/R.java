package com.cyrolor.network;

public final class R {
    public static final class drawable {
        public static final int anniu_d = 0x7f020003;
        public static final int anniu_n = 0x7f020004;
        public static final int blue_backgroud = 0x7f020005;
        public static final int button = 0x7f020006;
        public static final int close_btn = 0x7f02000e;
        public static final int dian = 0x7f020014;
        public static final int down_bj = 0x7f020015;
        public static final int fengexian = 0x7f020016;
        public static final int guanbi_d = 0x7f02001a;
        public static final int guanbi_n = 0x7f02001b;
        public static final int ic_launcher = 0x7f02002a;
        public static final int jidubj = 0x7f02003b;
        public static final int jindu = 0x7f02003c;
        public static final int jindu1 = 0x7f02003d;
        public static final int progressbar_background = 0x7f020048;
        public static final int set_up = 0x7f020051;
        public static final int transparent_background = 0x7f020071;
        public static final int zhongjian = 0x7f020070;
    }
    public static final class id {
        public static final int upgrade_bottom_button_layout = 0x7f0c0068;
        public static final int upgrade_download_cancle_button = 0x7f0c0065;
        public static final int upgrade_download_downloading_layout = 0x7f0c005d;
        public static final int upgrade_download_downprogress_layout = 0x7f0c005e;
        public static final int upgrade_download_progress_message_layout = 0x7f0c0060;
        public static final int upgrade_download_progress_number_text = 0x7f0c0062;
        public static final int upgrade_download_progress_text = 0x7f0c0061;
        public static final int upgrade_download_progressbar = 0x7f0c005f;
        public static final int upgrade_download_speed_number_text = 0x7f0c0064;
        public static final int upgrade_download_speed_text = 0x7f0c0063;
        public static final int upgrade_download_top_layout = 0x7f0c005c;
        public static final int upgrade_message_layout = 0x7f0c0067;
        public static final int upgrade_message_text = 0x7f0c0069;
        public static final int upgrade_noupgrade_button = 0x7f0c006b;
        public static final int upgrade_top_text = 0x7f0c0066;
        public static final int upgrade_upgradenow_button = 0x7f0c006a;
    }
    public static final class layout {
        public static final int upgrade_down = 0x7f030015;
        public static final int upgrade_main = 0x7f030016;
    }
    public static final class string {
        public static final int cancel = 0x7f060002;
        public static final int client_name = 0x7f060001;
        public static final int close = 0x7f060004;
        public static final int dian = 0x7f060007;
        public static final int download_progress = 0x7f06000a;
        public static final int download_speed = 0x7f06000b;
        public static final int downloading = 0x7f060008;
        public static final int downpic = 0x7f060009;
        public static final int findnewversion = 0x7f060003;
        public static final int noupgrade = 0x7f060006;
        public static final int speed_0 = 0x7f06000c;
        public static final int upgradenow = 0x7f060005;
        public static final int ver_name = 0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int download_SeekBar = 0x7f070002;
    }
}
