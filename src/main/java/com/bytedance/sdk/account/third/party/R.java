package com.bytedance.sdk.account.third.party;

public final class R {
    public static final class drawable {
        public static final int close_popup_textpage = 2131165418;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_show_dialog = 2131427365;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689540;
        public static final int config_api_error = 2131689709;
        public static final int hours_ago = 2131689937;
        public static final int invoke_api_error = 2131689955;
        public static final int just_now = 2131689956;
        public static final int minutes_ago = 2131690007;
        public static final int sdk_version_params_error = 2131690195;
        public static final int token_host_list_is_not_added = 2131690391;

        private string() {
        }
    }
}
