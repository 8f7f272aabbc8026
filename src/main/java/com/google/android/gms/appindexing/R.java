package com.google.android.gms.appindexing;

public final class R
{

    public static final class attr
    {

        public static final int ambientEnabled = 0x7f010130;
        public static final int appTheme = 0x7f0101a7;
        public static final int buttonSize = 0x7f01015b;
        public static final int buyButtonAppearance = 0x7f0101ae;
        public static final int buyButtonHeight = 0x7f0101ab;
        public static final int buyButtonText = 0x7f0101ad;
        public static final int buyButtonWidth = 0x7f0101ac;
        public static final int cameraBearing = 0x7f010121;
        public static final int cameraTargetLat = 0x7f010122;
        public static final int cameraTargetLng = 0x7f010123;
        public static final int cameraTilt = 0x7f010124;
        public static final int cameraZoom = 0x7f010125;
        public static final int circleCrop = 0x7f01011f;
        public static final int colorScheme = 0x7f01015c;
        public static final int environment = 0x7f0101a8;
        public static final int fragmentMode = 0x7f0101aa;
        public static final int fragmentStyle = 0x7f0101a9;
        public static final int imageAspectRatio = 0x7f01011e;
        public static final int imageAspectRatioAdjust = 0x7f01011d;
        public static final int liteMode = 0x7f010126;
        public static final int mapType = 0x7f010120;
        public static final int maskedWalletDetailsBackground = 0x7f0101b1;
        public static final int maskedWalletDetailsButtonBackground = 0x7f0101b3;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f0101b2;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f0101b0;
        public static final int maskedWalletDetailsLogoImageType = 0x7f0101b5;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f0101b4;
        public static final int maskedWalletDetailsTextAppearance = 0x7f0101af;
        public static final int scopeUris = 0x7f01015d;
        public static final int uiCompass = 0x7f010127;
        public static final int uiMapToolbar = 0x7f01012f;
        public static final int uiRotateGestures = 0x7f010128;
        public static final int uiScrollGestures = 0x7f010129;
        public static final int uiTiltGestures = 0x7f01012a;
        public static final int uiZoomControls = 0x7f01012b;
        public static final int uiZoomGestures = 0x7f01012c;
        public static final int useViewLifecycle = 0x7f01012d;
        public static final int windowTransitionStyle = 0x7f0100cc;
        public static final int zOrderOnTop = 0x7f01012e;
    }

    public static final class color
    {

        public static final int common_action_bar_splitter = 0x7f0c0054;
        public static final int common_google_signin_btn_text_dark = 0x7f0c00e6;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0c0055;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c0056;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0c0057;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c0058;
        public static final int common_google_signin_btn_text_light = 0x7f0c00e7;
        public static final int common_google_signin_btn_text_light_default = 0x7f0c0059;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0c005a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0c005b;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0c005c;
        public static final int common_plus_signin_btn_text_dark = 0x7f0c00e8;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0c005d;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0c005e;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0c005f;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0c0060;
        public static final int common_plus_signin_btn_text_light = 0x7f0c00e9;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0c0061;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0c0062;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0c0063;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0c0064;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0c00a0;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f0c00a1;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0c00a2;
        public static final int place_autocomplete_search_hint = 0x7f0c00a3;
        public static final int place_autocomplete_search_text = 0x7f0c00a4;
        public static final int place_autocomplete_separator = 0x7f0c00a5;
        public static final int wallet_bright_foreground_disabled_holo_light = 0x7f0c00cd;
        public static final int wallet_bright_foreground_holo_dark = 0x7f0c00ce;
        public static final int wallet_bright_foreground_holo_light = 0x7f0c00cf;
        public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f0c00d0;
        public static final int wallet_dim_foreground_holo_dark = 0x7f0c00d1;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0c00d2;
        public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f0c00d3;
        public static final int wallet_highlighted_text_holo_dark = 0x7f0c00d4;
        public static final int wallet_highlighted_text_holo_light = 0x7f0c00d5;
        public static final int wallet_hint_foreground_holo_dark = 0x7f0c00d6;
        public static final int wallet_hint_foreground_holo_light = 0x7f0c00d7;
        public static final int wallet_holo_blue_light = 0x7f0c00d8;
        public static final int wallet_link_text_light = 0x7f0c00d9;
        public static final int wallet_primary_text_holo_light = 0x7f0c00f4;
        public static final int wallet_secondary_text_holo_dark = 0x7f0c00f5;
    }

    public static final class dimen
    {

        public static final int place_autocomplete_button_padding = 0x7f08009b;
        public static final int place_autocomplete_powered_by_google_height = 0x7f08009c;
        public static final int place_autocomplete_powered_by_google_start = 0x7f08009d;
        public static final int place_autocomplete_prediction_height = 0x7f08009e;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f08009f;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0800a0;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0800a1;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f0800a2;
        public static final int place_autocomplete_progress_size = 0x7f0800a3;
        public static final int place_autocomplete_separator_start = 0x7f0800a4;
    }

    public static final class drawable
    {

        public static final int common_full_open_on_phone = 0x7f0200ad;
        public static final int common_google_signin_btn_icon_dark = 0x7f0200ae;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0200af;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200b0;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200b1;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0200b2;
        public static final int common_google_signin_btn_icon_light = 0x7f0200b3;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f0200b4;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0200b5;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0200b6;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f0200b7;
        public static final int common_google_signin_btn_text_dark = 0x7f0200b8;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200b9;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0200ba;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0200bb;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200bc;
        public static final int common_google_signin_btn_text_light = 0x7f0200bd;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200be;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200bf;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200c0;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200c1;
        public static final int common_ic_googleplayservices = 0x7f0200c2;
        public static final int common_plus_signin_btn_icon_dark = 0x7f0200c3;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f0200c4;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f0200c5;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f0200c6;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f0200c7;
        public static final int common_plus_signin_btn_icon_light = 0x7f0200c8;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f0200c9;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f0200ca;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0200cb;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0200cc;
        public static final int common_plus_signin_btn_text_dark = 0x7f0200cd;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200ce;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200cf;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200d0;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200d1;
        public static final int common_plus_signin_btn_text_light = 0x7f0200d2;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200d3;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200d4;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200d5;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200d6;
        public static final int ic_plusone_medium_off_client = 0x7f02010c;
        public static final int ic_plusone_small_off_client = 0x7f02010d;
        public static final int ic_plusone_standard_off_client = 0x7f02010e;
        public static final int ic_plusone_tall_off_client = 0x7f02010f;
        public static final int places_ic_clear = 0x7f02015a;
        public static final int places_ic_search = 0x7f02015b;
        public static final int powered_by_google_dark = 0x7f02015d;
        public static final int powered_by_google_light = 0x7f02015e;
    }

    public static final class id
    {

        public static final int adjust_height = 0x7f0d0042;
        public static final int adjust_width = 0x7f0d0043;
        public static final int android_pay = 0x7f0d006f;
        public static final int android_pay_dark = 0x7f0d0066;
        public static final int android_pay_light = 0x7f0d0067;
        public static final int android_pay_light_with_border = 0x7f0d0068;
        public static final int auto = 0x7f0d004f;
        public static final int book_now = 0x7f0d005f;
        public static final int buyButton = 0x7f0d005c;
        public static final int buy_now = 0x7f0d0060;
        public static final int buy_with = 0x7f0d0061;
        public static final int buy_with_google = 0x7f0d0062;
        public static final int classic = 0x7f0d0069;
        public static final int dark = 0x7f0d0050;
        public static final int donate_with = 0x7f0d0063;
        public static final int donate_with_google = 0x7f0d0064;
        public static final int google_wallet_classic = 0x7f0d006a;
        public static final int google_wallet_grayscale = 0x7f0d006b;
        public static final int google_wallet_monochrome = 0x7f0d006c;
        public static final int grayscale = 0x7f0d006d;
        public static final int holo_dark = 0x7f0d0056;
        public static final int holo_light = 0x7f0d0057;
        public static final int hybrid = 0x7f0d0044;
        public static final int icon_only = 0x7f0d004c;
        public static final int light = 0x7f0d0051;
        public static final int logo_only = 0x7f0d0065;
        public static final int match_parent = 0x7f0d005e;
        public static final int monochrome = 0x7f0d006e;
        public static final int none = 0x7f0d001c;
        public static final int normal = 0x7f0d0018;
        public static final int place_autocomplete_clear_button = 0x7f0d01fd;
        public static final int place_autocomplete_powered_by_google = 0x7f0d01ff;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0d0201;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0d0202;
        public static final int place_autocomplete_progress = 0x7f0d0200;
        public static final int place_autocomplete_search_button = 0x7f0d01fb;
        public static final int place_autocomplete_search_input = 0x7f0d01fc;
        public static final int place_autocomplete_separator = 0x7f0d01fe;
        public static final int production = 0x7f0d0058;
        public static final int sandbox = 0x7f0d0059;
        public static final int satellite = 0x7f0d0045;
        public static final int selectionDetails = 0x7f0d005d;
        public static final int slide = 0x7f0d003c;
        public static final int standard = 0x7f0d004d;
        public static final int strict_sandbox = 0x7f0d005a;
        public static final int terrain = 0x7f0d0046;
        public static final int test = 0x7f0d005b;
        public static final int wide = 0x7f0d004e;
        public static final int wrap_content = 0x7f0d0026;
    }

    public static final class integer
    {

        public static final int google_play_services_version = 0x7f0a000c;
    }

    public static final class layout
    {

        public static final int place_autocomplete_fragment = 0x7f030096;
        public static final int place_autocomplete_item_powered_by_google = 0x7f030097;
        public static final int place_autocomplete_item_prediction = 0x7f030098;
        public static final int place_autocomplete_progress = 0x7f030099;
    }

    public static final class raw
    {

    }

    public static final class string
    {

        public static final int auth_google_play_services_client_facebook_display_name = 0x7f06005a;
        public static final int auth_google_play_services_client_google_display_name = 0x7f06005b;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060023;
        public static final int common_google_play_services_enable_button = 0x7f060024;
        public static final int common_google_play_services_enable_text = 0x7f060025;
        public static final int common_google_play_services_enable_title = 0x7f060026;
        public static final int common_google_play_services_install_button = 0x7f060027;
        public static final int common_google_play_services_install_text_phone = 0x7f060028;
        public static final int common_google_play_services_install_text_tablet = 0x7f060029;
        public static final int common_google_play_services_install_title = 0x7f06002a;
        public static final int common_google_play_services_invalid_account_text = 0x7f06002b;
        public static final int common_google_play_services_invalid_account_title = 0x7f06002c;
        public static final int common_google_play_services_network_error_text = 0x7f06002d;
        public static final int common_google_play_services_network_error_title = 0x7f06002e;
        public static final int common_google_play_services_notification_ticker = 0x7f06002f;
        public static final int common_google_play_services_restricted_profile_text = 0x7f060030;
        public static final int common_google_play_services_restricted_profile_title = 0x7f060031;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060032;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060033;
        public static final int common_google_play_services_unknown_issue = 0x7f060034;
        public static final int common_google_play_services_unsupported_text = 0x7f060035;
        public static final int common_google_play_services_unsupported_title = 0x7f060036;
        public static final int common_google_play_services_update_button = 0x7f060037;
        public static final int common_google_play_services_update_text = 0x7f060038;
        public static final int common_google_play_services_update_title = 0x7f060039;
        public static final int common_google_play_services_updating_text = 0x7f06003a;
        public static final int common_google_play_services_updating_title = 0x7f06003b;
        public static final int common_google_play_services_wear_update_text = 0x7f06003c;
        public static final int common_open_on_phone = 0x7f06003d;
        public static final int common_signin_button_text = 0x7f06003e;
        public static final int common_signin_button_text_long = 0x7f06003f;
        public static final int place_autocomplete_clear_button = 0x7f060041;
        public static final int place_autocomplete_search_hint = 0x7f060042;
        public static final int wallet_buy_button_place_holder = 0x7f060044;
    }

    public static final class style
    {

        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f09013f;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f090140;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f090141;
        public static final int WalletFragmentDefaultStyle = 0x7f090142;
    }

    public static final class styleable
    {

        public static final int CustomWalletTheme[] = {
            0x7f0100cc
        };
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        public static final int LoadingImageView[] = {
            0x7f01011d, 0x7f01011e, 0x7f01011f
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs[] = {
            0x7f010120, 0x7f010121, 0x7f010122, 0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126, 0x7f010127, 0x7f010128, 0x7f010129, 
            0x7f01012a, 0x7f01012b, 0x7f01012c, 0x7f01012d, 0x7f01012e, 0x7f01012f, 0x7f010130
        };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int SignInButton[] = {
            0x7f01015b, 0x7f01015c, 0x7f01015d
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int WalletFragmentOptions[] = {
            0x7f0101a7, 0x7f0101a8, 0x7f0101a9, 0x7f0101aa
        };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentStyle[] = {
            0x7f0101ab, 0x7f0101ac, 0x7f0101ad, 0x7f0101ae, 0x7f0101af, 0x7f0101b0, 0x7f0101b1, 0x7f0101b2, 0x7f0101b3, 0x7f0101b4, 
            0x7f0101b5
        };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }

}
