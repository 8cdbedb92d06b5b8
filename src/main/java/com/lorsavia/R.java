package com.lorsavia;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int circleCrop = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int backgroundColor = 0x7f010006;
        public static final int primaryTextColor = 0x7f010007;
        public static final int secondaryTextColor = 0x7f010008;
        public static final int keywords = 0x7f010009;
        public static final int refreshInterval = 0x7f01000a;
    }
    public static final class color {
        public static final int color_primary = 0x7f060000;
        public static final int color_primary_dark = 0x7f060001;
        public static final int green = 0x7f060002;
        public static final int light_green = 0x7f060003;
        public static final int red = 0x7f060004;
    }
    public static final class drawable {
        public static final int add = 0x7f020000;
        public static final int add_existing = 0x7f020001;
        public static final int button_selector = 0x7f020002;
        public static final int checkmark = 0x7f020003;
        public static final int delete = 0x7f020004;
        public static final int gradient = 0x7f020005;
        public static final int icon = 0x7f020006;
        public static final int menu_about = 0x7f020007;
        public static final int menu_quit = 0x7f020008;
        public static final int menu_upgrade = 0x7f020009;
        public static final int rotate = 0x7f02000a;
        public static final int round_corners_with_black = 0x7f02000b;
        public static final int round_corners_with_light_green = 0x7f02000c;
        public static final int round_corners_with_white = 0x7f02000d;
        public static final int round_right_button_selector = 0x7f02000e;
        public static final int round_right_corners_with_light_green = 0x7f02000f;
        public static final int round_right_corners_with_white = 0x7f020010;
        public static final int selector_test = 0x7f020011;
        public static final int share = 0x7f020012;
        public static final int small_icon = 0x7f020013;
        public static final int sort = 0x7f020014;
        public static final int text_hint_selector = 0x7f020015;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class id {
        public static final int adView = 0x7f0a0013;
        public static final int adjust_height = 0x7f0a0000;
        public static final int adjust_width = 0x7f0a0001;
        public static final int add = 0x7f0a0017;
        public static final int add_existing = 0x7f0a0019;
        public static final int content_holder = 0x7f0a000a;
        public static final int delete = 0x7f0a0007;
        public static final int editor = 0x7f0a0005;
        public static final int editor_holder = 0x7f0a0006;
        public static final int empty = 0x7f0a0012;
        public static final int icon = 0x7f0a000f;
        public static final int long_press_delete = 0x7f0a0014;
        public static final int long_press_share = 0x7f0a0015;
        public static final int long_press_share_image = 0x7f0a0016;
        public static final int menu_about = 0x7f0a001c;
        public static final int menu_clear = 0x7f0a001a;
        public static final int menu_quit = 0x7f0a001e;
        public static final int menu_share_export = 0x7f0a001b;
        public static final int menu_upgrade = 0x7f0a001d;
        public static final int none = 0x7f0a0002;
        public static final int ok_button = 0x7f0a0009;
        public static final int photoContent = 0x7f0a000b;
        public static final int photoTaken = 0x7f0a000d;
        public static final int rotateProgressBar = 0x7f0a000c;
        public static final int rotate_button = 0x7f0a0008;
        public static final int search = 0x7f0a0011;
        public static final int sort = 0x7f0a0018;
        public static final int surface_camera = 0x7f0a0004;
        public static final int text = 0x7f0a0010;
        public static final int text_about = 0x7f0a0003;
        public static final int timestamp = 0x7f0a000e;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f070000;
    }
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int camera_surface = 0x7f030001;
        public static final int labeler = 0x7f030002;
        public static final int lister = 0x7f030003;
        public static final int main = 0x7f030004;
        public static final int photo_long_press = 0x7f030005;
    }
    public static final class menu {
        public static final int menu = 0x7f090000;
    }
    public static final class string {
        public static final int about_text = 0x7f040001;
        public static final int accept = 0x7f040002;
        public static final int add_button = 0x7f040003;
        public static final int add_existing_button = 0x7f040004;
        public static final int app_name = 0x7f040005;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f040006;
        public static final int auth_google_play_services_client_google_display_name = 0x7f040007;
        public static final int banner_ad_unit_id = 0x7f040008;
        public static final int clear_button = 0x7f040009;
        public static final int common_google_play_services_unknown_issue = 0x7f040000;
        public static final int create_calendar_message = 0x7f04000a;
        public static final int create_calendar_title = 0x7f04000b;
        public static final int decline = 0x7f04000c;
        public static final int delete = 0x7f04000d;
        public static final int edit_hint = 0x7f04000e;
        public static final int menu_about = 0x7f04000f;
        public static final int menu_clear = 0x7f040010;
        public static final int menu_quit = 0x7f040011;
        public static final int menu_share_export = 0x7f040012;
        public static final int menu_upgrade = 0x7f040013;
        public static final int no_items = 0x7f040014;
        public static final int ok_button = 0x7f040015;
        public static final int rotate_button = 0x7f040016;
        public static final int search_hint = 0x7f040017;
        public static final int share_image = 0x7f040018;
        public static final int share_item = 0x7f040019;
        public static final int share_zip = 0x7f04001a;
        public static final int share_zip_email_text = 0x7f04001b;
        public static final int sort_button = 0x7f04001c;
        public static final int store_picture_message = 0x7f04001d;
        public static final int store_picture_title = 0x7f04001e;
    }
    public static final class style {
        public static final int AppTheme = 0x7f080000;
        public static final int Theme_IAPTheme = 0x7f080001;
    }
    public static final class styleable {
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int AdsAttrs_adSize = 0;
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] AdsAttrs = new int[] {
            0x7f010000,
            0x7f010001,
            0x7f010002
        };
        public static final int[] LoadingImageView = new int[] {
            0x7f010003,
            0x7f010004,
            0x7f010005
        };
        public static final int[] com_admob_android_ads_AdView = new int[] {
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a
        };
    }
}
