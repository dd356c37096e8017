package com.jaldeza.app;

public final class R {

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_notification = 0x7f070097;
        private drawable() {}
    }

    public static final class string {
        public static int app_name                   = 0x7f0f001e;
        public static int notification_channel_adhan  = 0x7f0f009e;
        public static int notification_channel_adhan_desc = 0x7f0f009f;
        public static int adhan_playing_title         = 0x7f0f001b;
        public static int adhan_stop                  = 0x7f0f001c;
        public static int no_internet                 = 0x7f0f009d;
        private string() {}
    }

    public static final class style {
        public static int Theme_JaldeZa = 0x7f100221;
        private style() {}
    }

    private R() {}
}
