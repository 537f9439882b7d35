package com.ss.android.downloadapi;

public final class R {
    public static final class id {
        public static final int icon = 0x7f080192;
        public static final int root = 0x7f08028a;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0044;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f100005;
        public static final int AppTheme = 0x7f100006;
        public static final int NotificationText = 0x7f1000de;
        public static final int NotificationTitle = 0x7f1000df;

        private style() {
        }
    }
}
