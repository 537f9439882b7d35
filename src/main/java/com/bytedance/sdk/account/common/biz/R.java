package com.bytedance.sdk.account.common.biz;

public final class R {

    public static final class drawable {

        private drawable() {}

        public static final int close_popup_textpage = 0x7f0700ea;
    }

    public static final class layout {

        private layout() {}

        public static final int activity_show_dialog = 0x7f0b0025;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 0x7f0f0044;

        public static final int config_api_error = 0x7f0f00ed;

        public static final int invoke_api_error = 0x7f0f01e3;

        public static final int token_host_list_is_not_added = 0x7f0f0397;

        public static final int just_now = 0x7f0f01e4;

        public static final int minutes_ago = 0x7f0f0217;

        public static final int hours_ago = 0x7f0f01d1;

        public static final int sdk_version_params_error = 0x7f0f02d3;
    }
}
