package com.bytedance.services.slardar.config.api;

public final class R {

    public R() {
    }

    public static final class string {
        public static final int app_name = 2131689540;

        private string() {
        }
    }
}
