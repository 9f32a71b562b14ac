package com.valdavio.bhairavarkavasam;

public final class R {
    private R() {}

    public static final class color {
        public static final int accent = 0x7f060019;
        public static final int black = 0x7f060022;
        public static final int gray95 = 0x7f060074;
        public static final int gray95_trans = 0x7f060075;
        public static final int primary = 0x7f060306;
        public static final int purple_200 = 0x7f06030f;
        public static final int purple_500 = 0x7f060310;
        public static final int purple_700 = 0x7f060311;
        public static final int semi_transparent = 0x7f060318;
        public static final int teal_200 = 0x7f06031f;
        public static final int teal_700 = 0x7f060320;
        public static final int white = 0x7f060323;

        private color() {}
    }

    public static final class drawable {
        public static final int album = 0x7f080079;
        public static final int backgroundedge = 0x7f08007c;
        public static final int backtitle = 0x7f08007d;
        public static final int baseline_skip_previous_24 = 0x7f08007e;
        public static final int bg = 0x7f08007f;
        public static final int corner = 0x7f08009b;
        public static final int corner_bottom = 0x7f08009c;
        public static final int defsinger = 0x7f08009d;
        public static final int divider = 0x7f0800a3;
        public static final int home = 0x7f0800f5;
        public static final int ic_baseline_clear_24 = 0x7f0800f7;
        public static final int ic_cd_placeholder = 0x7f0800f8;
        public static final int ic_launcher_background = 0x7f0800fc;
        public static final int ic_launcher_foreground = 0x7f0800fd;
        public static final int ic_notification = 0x7f080105;
        public static final int ic_pause_black_24dp = 0x7f080106;
        public static final int ic_play_arrow_black_24dp = 0x7f080107;
        public static final int ic_skip_next_black_24dp = 0x7f080109;
        public static final int ic_square_placeholder = 0x7f08010a;
        public static final int next = 0x7f080146;
        public static final int noads = 0x7f080147;
        public static final int noads_bg = 0x7f080148;
        public static final int pause = 0x7f080155;
        public static final int play = 0x7f080156;
        public static final int play_all = 0x7f080157;
        public static final int play_once = 0x7f080158;
        public static final int previous = 0x7f080159;
        public static final int seekbar_progress = 0x7f08015a;
        public static final int singer = 0x7f08015b;
        public static final int splash = 0x7f08015c;
        public static final int top_logo = 0x7f080160;

        private drawable() {}
    }

    public static final class font {
        public static final int font = 0x7f090000;

        private font() {}
    }

    public static final class id {
        public static final int Album = 0x7f0a0001;
        public static final int adViewBottom = 0x7f0a0048;
        public static final int adViewTop = 0x7f0a0049;
        public static final int ad_advertiser = 0x7f0a004a;
        public static final int ad_app_icon = 0x7f0a004b;
        public static final int ad_body = 0x7f0a004c;
        public static final int ad_call_to_action = 0x7f0a004d;
        public static final int ad_headline = 0x7f0a004e;
        public static final int ad_media = 0x7f0a004f;
        public static final int ad_price = 0x7f0a0050;
        public static final int ad_stars = 0x7f0a0051;
        public static final int ad_store = 0x7f0a0052;
        public static final int ad_view = 0x7f0a0053;
        public static final int album = 0x7f0a0057;
        public static final int animation = 0x7f0a005f;
        public static final int artist = 0x7f0a0063;
        public static final int bottomSpace = 0x7f0a0072;
        public static final int bottomView = 0x7f0a0073;
        public static final int cd = 0x7f0a0083;
        public static final int currentDuration = 0x7f0a00a2;
        public static final int exo_next = 0x7f0a00ec;
        public static final int exo_pause = 0x7f0a00f0;
        public static final int exo_prev = 0x7f0a00f5;
        public static final int frame = 0x7f0a011c;
        public static final int group = 0x7f0a0124;
        public static final int homeButton = 0x7f0a012d;
        public static final int image = 0x7f0a0136;
        public static final int miniPlayer = 0x7f0a016d;
        public static final int noads = 0x7f0a0199;
        public static final int pager = 0x7f0a01b6;
        public static final int playAll = 0x7f0a01c2;
        public static final int recyclerView = 0x7f0a01cc;
        public static final int root = 0x7f0a01d5;
        public static final int root2 = 0x7f0a01d6;
        public static final int seekbar = 0x7f0a01ed;
        public static final int selectionlayout = 0x7f0a01f1;
        public static final int singer = 0x7f0a01f9;
        public static final int song = 0x7f0a0202;
        public static final int textView = 0x7f0a0233;
        public static final int textView1 = 0x7f0a0234;
        public static final int textView2 = 0x7f0a0235;
        public static final int title = 0x7f0a0241;
        public static final int titleLayout = 0x7f0a0243;
        public static final int topSpace = 0x7f0a0248;
        public static final int topView = 0x7f0a0249;
        public static final int totalDuration = 0x7f0a024a;

        private id() {}
    }

    public static final class layout {
        public static final int activity_list = 0x7f0d001c;
        public static final int activity_player = 0x7f0d001d;
        public static final int activity_selection = 0x7f0d001e;
        public static final int activity_splash = 0x7f0d001f;
        public static final int list_item_ad = 0x7f0d003e;
        public static final int list_item_albumn = 0x7f0d003f;
        public static final int list_item_cd = 0x7f0d0040;
        public static final int view_selection = 0x7f0d0087;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_round = 0x7f0f0001;

        private mipmap() {}
    }

    public static final class raw {
        public static final int anim = 0x7f110000;

        private raw() {}
    }

    public static final class string {
        public static final int ad_attribution = 0x7f12001b;
        public static final int app_id_admob = 0x7f12001d;
        public static final int app_name = 0x7f12001e;
        public static final int banner_id = 0x7f120020;
        public static final int full_ad_id = 0x7f12007b;
        public static final int native_ad_id = 0x7f1200e3;
        public static final int play_more_apps = 0x7f1200f6;

        private string() {}
    }

    public static final class style {
        public static final int SplashTheme = 0x7f1301b3;
        public static final int Theme_Bhairavarkavasam = 0x7f130247;
        public static final int Theme_SriLakshmiKuberarTamil = 0x7f130299;
        public static final int Theme_SriLakshmiKuberarTamil_AdAttribution = 0x7f13029a;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150002;

        private xml() {}
    }
}
