package com.ss.android.deviceregister;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0f0044;
        public static final int hours_ago = 0x7f0f01d1;
        public static final int just_now = 0x7f0f01e4;
        public static final int key_external_derectory_device_parameter = 0x7f0f01e5;
        public static final int minutes_ago = 0x7f0f0217;

        private string() {
        }
    }
}
