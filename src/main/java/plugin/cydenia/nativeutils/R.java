package plugin.cydenia.nativeutils;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int adSize = 2130968612;
        public static final int adSizes = 2130968613;
        public static final int adUnitId = 2130968614;
        public static final int font = 2130968726;
        public static final int fontProviderAuthority = 2130968728;
        public static final int fontProviderCerts = 2130968729;
        public static final int fontProviderFetchStrategy = 2130968730;
        public static final int fontProviderFetchTimeout = 2130968731;
        public static final int fontProviderPackage = 2130968732;
        public static final int fontProviderQuery = 2130968733;
        public static final int fontStyle = 2130968735;
        public static final int fontWeight = 2130968737;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099748;
        public static final int notification_icon_bg_color = 2131099749;
        public static final int notification_material_background_media_default_color = 2131099750;
        public static final int primary_text_default_material_dark = 2131099755;
        public static final int ripple_material_light = 2131099760;
        public static final int secondary_text_default_material_dark = 2131099761;
        public static final int secondary_text_default_material_light = 2131099762;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165275;
        public static final int compat_button_inset_vertical_material = 2131165276;
        public static final int compat_button_padding_horizontal_material = 2131165277;
        public static final int compat_button_padding_vertical_material = 2131165278;
        public static final int compat_control_corner_material = 2131165279;
        public static final int notification_action_icon_size = 2131165333;
        public static final int notification_action_text_size = 2131165334;
        public static final int notification_big_circle_margin = 2131165335;
        public static final int notification_content_margin_start = 2131165336;
        public static final int notification_large_icon_height = 2131165337;
        public static final int notification_large_icon_width = 2131165338;
        public static final int notification_main_column_padding_top = 2131165339;
        public static final int notification_media_narrow_margin = 2131165340;
        public static final int notification_right_icon_size = 2131165341;
        public static final int notification_right_side_padding_top = 2131165342;
        public static final int notification_small_icon_background_padding = 2131165343;
        public static final int notification_small_icon_size_as_large = 2131165344;
        public static final int notification_subtext_size = 2131165345;
        public static final int notification_top_pad = 2131165346;
        public static final int notification_top_pad_large_text = 2131165347;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230968;
        public static final int notification_bg = 2131230969;
        public static final int notification_bg_low = 2131230970;
        public static final int notification_bg_low_normal = 2131230971;
        public static final int notification_bg_low_pressed = 2131230972;
        public static final int notification_bg_normal = 2131230973;
        public static final int notification_bg_normal_pressed = 2131230974;
        public static final int notification_icon_background = 2131230975;
        public static final int notification_template_icon_bg = 2131230976;
        public static final int notification_template_icon_low_bg = 2131230977;
        public static final int notification_tile_bg = 2131230978;
        public static final int notify_panel_notification_icon_bg = 2131230979;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131361831;
        public static final int action_container = 2131361839;
        public static final int action_divider = 2131361841;
        public static final int action_image = 2131361842;
        public static final int action_text = 2131361849;
        public static final int actions = 2131361850;
        public static final int async = 2131361866;
        public static final int blocking = 2131361875;
        public static final int cancel_action = 2131361883;
        public static final int chronometer = 2131361889;
        public static final int end_padder = 2131361905;
        public static final int forever = 2131361963;
        public static final int icon = 2131361968;
        public static final int icon_group = 2131361969;
        public static final int info = 2131361975;
        public static final int italic = 2131361979;
        public static final int line1 = 2131361983;
        public static final int line3 = 2131361984;
        public static final int media_actions = 2131361988;
        public static final int normal = 2131362011;
        public static final int notification_background = 2131362012;
        public static final int notification_main_column = 2131362013;
        public static final int notification_main_column_container = 2131362014;
        public static final int right_icon = 2131362028;
        public static final int right_side = 2131362029;
        public static final int status_bar_latest_event_content = 2131362060;
        public static final int text = 2131362079;
        public static final int text2 = 2131362080;
        public static final int time = 2131362084;
        public static final int title = 2131362085;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427330;
        public static final int google_play_services_version = 2131427334;
        public static final int status_bar_notification_info_maxnum = 2131427335;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558464;
        public static final int notification_action_tombstone = 2131558465;
        public static final int notification_media_action = 2131558466;
        public static final int notification_media_cancel_action = 2131558467;
        public static final int notification_template_big_media = 2131558468;
        public static final int notification_template_big_media_custom = 2131558469;
        public static final int notification_template_big_media_narrow = 2131558470;
        public static final int notification_template_big_media_narrow_custom = 2131558471;
        public static final int notification_template_custom_big = 2131558472;
        public static final int notification_template_icon_group = 2131558473;
        public static final int notification_template_lines_media = 2131558474;
        public static final int notification_template_media = 2131558475;
        public static final int notification_template_media_custom = 2131558476;
        public static final int notification_template_part_chronometer = 2131558477;
        public static final int notification_template_part_time = 2131558478;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131886122;
        public static final int s1 = 2131886203;
        public static final int s2 = 2131886204;
        public static final int s3 = 2131886205;
        public static final int s4 = 2131886206;
        public static final int s5 = 2131886207;
        public static final int s6 = 2131886208;
        public static final int s7 = 2131886209;
        public static final int status_bar_notification_info_overflow = 2131886211;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951888;
        public static final int TextAppearance_Compat_Notification_Info = 2131951889;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131951890;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951891;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131951892;
        public static final int TextAppearance_Compat_Notification_Media = 2131951893;
        public static final int TextAppearance_Compat_Notification_Time = 2131951894;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131951895;
        public static final int TextAppearance_Compat_Notification_Title = 2131951896;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131951897;
        public static final int Theme_IAPTheme = 2131951923;
        public static final int Widget_Compat_NotificationActionContainer = 2131952006;
        public static final int Widget_Compat_NotificationActionText = 2131952007;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] AdsAttrs = {2130968612, 2130968613, 2130968614};
        public static final int[] FontFamily = {2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968726, 2130968735, 2130968736, 2130968737, 2130968915};

        private styleable() {
        }
    }
}
