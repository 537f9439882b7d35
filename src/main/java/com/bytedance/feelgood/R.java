package com.bytedance.feelgood;

public final class R {
    public static final class anim {
        public static final int fg_anim_in = 2130771991;
        public static final int fg_anim_out = 2130771992;

        private anim() {
        }
    }

    public static final class color {
        public static final int fg_dark_white_color = 2131034300;
        public static final int fg_dim_transparent = 2131034301;
        public static final int fg_red = 2131034302;
        public static final int fg_transparent_color = 2131034303;
        public static final int fg_white_color = 2131034304;

        private color() {
        }
    }

    public static final class drawable {
        public static final int fg_attention = 2131165612;
        public static final int fg_button_bg = 2131165613;
        public static final int fg_loading = 2131165614;
        public static final int fg_progress_circle_shape = 2131165615;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ll_fail = 2131231223;
        public static final int progress = 2131231320;
        public static final int tv_refresh = 2131231605;
        public static final int webviewContainer = 2131231662;

        private id() {
        }
    }

    public static final class layout {
        public static final int fg_layout_feelgood = 2131427434;

        private layout() {
        }
    }

    public static final class string {
        public static final int fg_fail = 2131689882;
        public static final int fg_refresh = 2131689883;
        public static final int fg_tips = 2131689884;

        private string() {
        }
    }

    public static final class style {
        public static final int fg_CalendarTitleDialog = 2131755504;
        public static final int fg_dialogAnim = 2131755505;
        public static final int fg_feelgoodDialog = 2131755506;

        private style() {
        }
    }
}
