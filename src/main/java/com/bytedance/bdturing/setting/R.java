package com.bytedance.bdturing.setting;

public final class R {
    public static final class string {
        public static final int app_name = 2131689540;

        private string() {
        }
    }
}
