package com.mirinor.android;

public final class R {
    private R() {
    }

    public static final class color {
        public static int wii_blue = 2131034886;
        public static int wii_blue_light = 2131034887;
        public static int wii_orange = 2131034888;
        public static int wii_sky_top = 2131034889;
        public static int mirinor_gray_dark = 2131034201;

        private color() {
        }
    }

    public static final class drawable {
        public static int mirinor_logo = 2131165321;
        public static int channel_mkwii = 2131165314;
        public static int channel_mii_data = 2131165313;
        public static int channel_retro_rewind = 2131165315;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558403;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int ui_click = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MiriNor = 2131821095;

        private style() {
        }
    }
}
