package com.ss.android.token;

public final class R {

    public static final class string {
        public static final int config_api_error = 2131689709;
        public static final int invoke_api_error = 2131689955;
        public static final int sdk_version_params_error = 2131690195;
        public static final int token_host_list_is_not_added = 2131690391;

        private string() { }
    }
}
