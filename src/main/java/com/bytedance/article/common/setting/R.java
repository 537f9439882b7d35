package com.bytedance.article.common.setting;

public final class R {

    public static final class attr {
        public static final int font = 0x7f0300d3;
        public static final int fontProviderAuthority = 0x7f0300d5;
        public static final int fontProviderCerts = 0x7f0300d6;
        public static final int fontProviderFetchStrategy = 0x7f0300d7;
        public static final int fontProviderFetchTimeout = 0x7f0300d8;
        public static final int fontProviderPackage = 0x7f0300d9;
        public static final int fontProviderQuery = 0x7f0300da;
        public static final int fontStyle = 0x7f0300db;
        public static final int fontWeight = 0x7f0300dd;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f05011a;
        public static final int notification_icon_bg_color = 0x7f05011b;
        public static final int notification_material_background_media_default_color = 0x7f05011c;
        public static final int primary_text_default_material_dark = 0x7f05012a;
        public static final int ripple_material_light = 0x7f050145;
        public static final int secondary_text_default_material_dark = 0x7f050151;
        public static final int secondary_text_default_material_light = 0x7f050152;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0600da;
        public static final int compat_button_inset_vertical_material = 0x7f0600db;
        public static final int compat_button_padding_horizontal_material = 0x7f0600dc;
        public static final int compat_button_padding_vertical_material = 0x7f0600dd;
        public static final int compat_control_corner_material = 0x7f0600de;
        public static final int notification_action_icon_size = 0x7f06025f;
        public static final int notification_action_text_size = 0x7f060260;
        public static final int notification_big_circle_margin = 0x7f060261;
        public static final int notification_content_margin_start = 0x7f060262;
        public static final int notification_large_icon_height = 0x7f060263;
        public static final int notification_large_icon_width = 0x7f060264;
        public static final int notification_main_column_padding_top = 0x7f060265;
        public static final int notification_media_narrow_margin = 0x7f060266;
        public static final int notification_right_icon_size = 0x7f060267;
        public static final int notification_right_side_padding_top = 0x7f060268;
        public static final int notification_small_icon_background_padding = 0x7f060269;
        public static final int notification_small_icon_size_as_large = 0x7f06026a;
        public static final int notification_subtext_size = 0x7f06026b;
        public static final int notification_top_pad = 0x7f06026c;
        public static final int notification_top_pad_large_text = 0x7f06026d;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0702ae;
        public static final int notification_bg = 0x7f0702af;
        public static final int notification_bg_low = 0x7f0702b0;
        public static final int notification_bg_low_normal = 0x7f0702b1;
        public static final int notification_bg_low_pressed = 0x7f0702b2;
        public static final int notification_bg_normal = 0x7f0702b3;
        public static final int notification_bg_normal_pressed = 0x7f0702b4;
        public static final int notification_icon_background = 0x7f0702b5;
        public static final int notification_template_icon_bg = 0x7f0702b6;
        public static final int notification_template_icon_low_bg = 0x7f0702b7;
        public static final int notification_tile_bg = 0x7f0702b8;
        public static final int notify_panel_notification_icon_bg = 0x7f0702b9;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f080035;
        public static final int action_container = 0x7f08003e;
        public static final int action_divider = 0x7f080040;
        public static final int action_image = 0x7f080041;
        public static final int action_text = 0x7f080048;
        public static final int actions = 0x7f080049;
        public static final int async = 0x7f08006b;
        public static final int blocking = 0x7f080079;
        public static final int cancel_action = 0x7f0800a2;
        public static final int chronometer = 0x7f0800b0;
        public static final int end_padder = 0x7f080137;
        public static final int forever = 0x7f080169;
        public static final int icon = 0x7f080192;
        public static final int icon_group = 0x7f080196;
        public static final int info = 0x7f0801b4;
        public static final int italic = 0x7f0801bc;
        public static final int line1 = 0x7f0801ea;
        public static final int line3 = 0x7f0801eb;
        public static final int media_actions = 0x7f08020e;
        public static final int normal = 0x7f08022c;
        public static final int notification_background = 0x7f080233;
        public static final int notification_main_column = 0x7f080234;
        public static final int notification_main_column_container = 0x7f080235;
        public static final int right_icon = 0x7f080284;
        public static final int right_side = 0x7f080286;
        public static final int status_bar_latest_event_content = 0x7f08032d;
        public static final int text = 0x7f080348;
        public static final int text2 = 0x7f08034a;
        public static final int time = 0x7f080359;
        public static final int title = 0x7f08035c;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090005;
        public static final int status_bar_notification_info_maxnum = 0x7f090029;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b00b1;
        public static final int notification_action_tombstone = 0x7f0b00b2;
        public static final int notification_media_action = 0x7f0b00b3;
        public static final int notification_media_cancel_action = 0x7f0b00b4;
        public static final int notification_template_big_media = 0x7f0b00b5;
        public static final int notification_template_big_media_custom = 0x7f0b00b6;
        public static final int notification_template_big_media_narrow = 0x7f0b00b7;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b00b8;
        public static final int notification_template_custom_big = 0x7f0b00b9;
        public static final int notification_template_icon_group = 0x7f0b00ba;
        public static final int notification_template_lines_media = 0x7f0b00bb;
        public static final int notification_template_media = 0x7f0b00bc;
        public static final int notification_template_media_custom = 0x7f0b00bd;
        public static final int notification_template_part_chronometer = 0x7f0b00be;
        public static final int notification_template_part_time = 0x7f0b00bf;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0044;
        public static final int status_bar_notification_info_overflow = 0x7f0f036e;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f10015e;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f10015f;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100160;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100161;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f100162;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f100163;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100164;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100165;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100166;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100167;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1001e2;
        public static final int Widget_Compat_NotificationActionText = 0x7f1001e3;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamily = {
                0x7f0300d5, 0x7f0300d6, 0x7f0300d7, 0x7f0300d8,
                0x7f0300d9, 0x7f0300da
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0300d3, 0x7f0300db, 0x7f0300dc,
                0x7f0300dd, 0x7f030200
        };

        private styleable() {
        }
    }
}
