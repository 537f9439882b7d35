package com.bytedance.update_api;

public final class R {

    public static final class dimen {
        public static final int update_btn_width = 2131100674;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int status_icon = 2131166326;
        public static final int status_icon_l = 2131166327;
        public static final int transparent = 2131166471;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ssl_notify_download_fail = 2131231527;
        public static final int ssl_notify_download_ok = 2131231528;
        public static final int ssl_notify_downloading = 2131231529;
        public static final int ssl_notify_update_avail = 2131231530;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689540;
        public static final int cancel = 2131689664;
        public static final int label_update = 2131689958;
        public static final int label_update_exit = 2131689959;
        public static final int label_update_immediately = 2131689960;
        public static final int label_update_install = 2131689961;
        public static final int label_update_later = 2131689962;
        public static final int label_update_now = 2131689963;
        public static final int label_update_open = 2131689964;
        public static final int label_update_open_desc = 2131689965;
        public static final int label_update_open_desc_old = 2131689966;
        public static final int label_update_open_download = 2131689967;
        public static final int label_update_open_exit = 2131689968;
        public static final int label_update_open_later = 2131689969;
        public static final int label_update_open_title = 2131689970;
        public static final int label_updating = 2131689971;
        public static final int ssl_download_fail = 2131690332;
        public static final int ssl_notify_avail_fmt = 2131690333;
        public static final int ssl_notify_avail_ticker = 2131690334;
        public static final int ssl_notify_download_fmt = 2131690335;
        public static final int ssl_notify_ready_fmt = 2131690336;
        public static final int ssl_notify_ready_ticker = 2131690337;
        public static final int ssl_update_avail_fmt = 2131690338;
        public static final int ssl_update_back = 2131690339;
        public static final int ssl_update_install = 2131690340;
        public static final int ssl_update_none = 2131690341;
        public static final int ssl_update_ready_fmt = 2131690342;
        public static final int ssl_update_stop = 2131690343;
        public static final int ssl_update_title = 2131690344;
        public static final int ssl_update_unknown_size = 2131690345;
        public static final int ssl_update_update = 2131690346;
        public static final int ssl_update_whatsnew = 2131690347;
        public static final int update_already_download_hint = 2131690415;
        public static final int update_info = 2131690433;

        private string() {
        }
    }
}
