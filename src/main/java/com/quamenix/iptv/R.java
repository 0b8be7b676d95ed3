package com.quamenix.iptv;

/**
 * Resource ID definitions for the app.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int app_banner = 2131230839;
        public static int ic_dvr = 2131230943;
        public static int ic_launcher_background = 2131230945;
        public static int ic_live_tv = 2131230946;
        public static int ic_movies = 2131230950;
        public static int ic_series = 2131230956;
        public static int ic_update = 2131230957;
        public static int icon = 2131230958;
        public static int ip_tv_bg = 2131230959;
        public static int ip_tv_bg2 = 2131230960;
    }

    public static final class id {
        private id() {}

        public static int content_container = 2131361909;
        public static int header = 2131362034;
        public static int loading_spinner = 2131362069;
        public static int player_view = 2131362162;
        public static int root = 2131362178;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131558428;
        public static int activity_player = 2131558429;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886089;
        public static int AppTheme_Fullscreen = 2131886090;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132017152;
    }
}
