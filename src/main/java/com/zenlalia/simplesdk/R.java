package com.zenlalia.simplesdk;

/**
 * 只保留一些指定的资源 用于本app用
 */
public final class R {

    private R() {}

    public static final class style {
        public static final int AppBaseTheme = 0x7f0f0007;
        public static final int AppTheme = 0x7f0f0008;
        public static final int Spinner = 0x7f0f00ee;

        private style() {}
    }


    public static final class string {
        public static final int app_name = 0x7f0e0050;

        private string() {}
    }

    public static final class layout {
        public static final int activity_demo = 0x7f0b001c;
        public static final int app_load = 0x7f0b0049;

        private layout() {}
    }

    public static final class id {
        public static final int btn_login = 0x7f0800e5;
        public static final int progressTips = 0x7f0802db;

        private id() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0700fb;
        public static final int app_load = 0x7f0700d1;
        public static final int app_loading = 0x7f0700d2;

        private drawable() {}
    }

}
