package com.fendevel.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int icon_kapal = 0x7f04001f;
        public static int plimsol_mark = 0x7f04002d;
        public static int plp_logo = 0x7f04002e;
        public static int rdm_logo = 0x7f04002f;
        public static int ic_launcher_background = 0x7f04001b;
        public static int ic_launcher_foreground = 0x7f04001c;
        public static int ic_launcher_raw = 0x7f04001d;
        public static int ic_launcher_round = 0x7f04001e;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_raw = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;
        public static int icon_kapal = 0x7f080003;
        public static int plimsol_mark = 0x7f080004;
        public static int rdm_logo = 0x7f080005;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0003;
        public static int firebase_database_url = 0x7f0a0022;
        public static int gcm_defaultSenderId = 0x7f0a0023;
        public static int google_api_key = 0x7f0a0024;
        public static int google_app_id = 0x7f0a0025;
        public static int google_crash_reporting_api_key = 0x7f0a0026;
        public static int google_storage_bucket = 0x7f0a0027;
        public static int project_id = 0x7f0a0073;
    }
}
