/*
 * Maps style and theme names to int resource ids for calls such as Activity.setTheme, or for
 * comparing one id against another. The 127 fields cover every value from 2131296256 to 2131296382
 * exactly once, but they are listed by name rather than by value, so neighbouring fields seldom
 * hold neighbouring numbers. Each field is a compile-time constant that the Java compiler copies
 * into the classes reading it, so a changed value reaches them only when they are rebuilt.
 */
package com.drarino.pass;

/**
 * Final and holding only static int constants, with no state or behaviour of its own.
 */
public final class R$style {
    /**
     * Boost comes first by name but holds 2131296340, above Boost_Button_Toggle at 2131296338 just
     * below it; field position says nothing about numeric order, so sort or compare by the value
     * itself.
     */
    public static final int Boost = 2131296340;
    public static final int Boost_Button_Toggle = 2131296338;
    public static final int Boost_Content = 2131296339;
    public static final int Boost_Text = 2131296341;
    public static final int Boost_Text_Primary = 2131296342;
    /**
     * DialogBase, 2131296335, falls numerically between pass_vertical_scrollbar (2131296334) and
     * pass_replaceableToast_root (2131296336), far from where it is listed.
     */
    public static final int DialogBase = 2131296335;
    /**
     * If MyPassTheme or another id here is handed to Activity.setTheme, that call must come before
     * setContentView, because views already inflated keep the attribute values they were built
     * with.
     */
    public static final int MyPassTheme = 2131296282;
    public static final int PassBaseTheme = 2131296272;
    public static final int PassBaseTheme_Feedback = 2131296273;
    public static final int PassStoreTheme = 2131296281;
    public static final int SlidingAnimation = 2131296274;
    public static final int UserCenterTheme = 2131296283;
    public static final int custom_actionbar_actionButton_icon = 2131296279;
    public static final int custom_actionbar_actionButton_text = 2131296280;
    public static final int custom_actionbar_menuTextStyle = 2131296278;
    /**
     * The five custom_actionbar_ styles occupy 2131296276 to 2131296280, but in the order style,
     * titleStyle, menuTextStyle, actionButton_icon, actionButton_text rather than the listed
     * order.
     */
    public static final int custom_actionbar_style = 2131296276;
    public static final int custom_actionbar_titleStyle = 2131296277;
    public static final int guide_page_indicator_style = 2131296356;
    public static final int mySpinnerStyle = 2131296275;
    public static final int drarino_middle_entry = 2131296259;
    public static final int drarino_middle_entry_base = 2131296258;
    public static final int drarino_operator_setting_entry = 2131296260;
    public static final int drarino_pkg_traffic_setting_title = 2131296262;
    public static final int drarino_sms_setting_entry_arrow = 2131296267;
    public static final int drarino_sms_setting_entry_container = 2131296268;
    public static final int drarino_sms_setting_entry_title = 2131296261;
    public static final int drarino_sms_setting_entry_value = 2131296264;
    public static final int drarino_sms_setting_single_entry_container = 2131296269;
    public static final int drarino_sms_setting_value_no_icon = 2131296266;
    /**
     * drarino_start_theme_opaque holds the lowest value in this class, 2131296256, with its _trans
     * partner one above at 2131296257.
     */
    public static final int drarino_start_theme_opaque = 2131296256;
    public static final int drarino_start_theme_trans = 2131296257;
    public static final int drarino_usage_setting_unit = 2131296263;
    /**
     * The default and error verification status styles are adjacent values, 2131296270 and
     * 2131296271, but each is a separate style id.
     */
    public static final int drarino_verification_status_default = 2131296270;
    public static final int drarino_verification_status_error = 2131296271;
    public static final int pass_app_about_entry = 2131296331;
    public static final int pass_app_about_entry_detail = 2131296333;
    public static final int pass_app_about_entry_title = 2131296332;
    public static final int pass_app_usage_rank_appearance_subtitle = 2131296321;
    public static final int pass_app_usage_rank_text_item = 2131296315;
    public static final int pass_app_usage_rank_text_item_data_usage = 2131296316;
    public static final int pass_app_usage_rank_text_item_data_usage_saved = 2131296317;
    public static final int pass_app_usage_rank_text_item_data_usage_title = 2131296319;
    public static final int pass_app_usage_rank_text_item_data_usage_title_saved = 2131296320;
    public static final int pass_app_usage_rank_text_item_title = 2131296318;
    public static final int pass_confirm_dialog_btn = 2131296327;
    public static final int pass_confirm_dialog_text_appearance_content = 2131296328;
    public static final int pass_confirm_dialog_text_appearance_sub_content = 2131296329;
    public static final int pass_confirm_dialog_title = 2131296326;
    public static final int pass_detail_desc = 2131296296;
    public static final int pass_detail_open_app_btn = 2131296293;
    public static final int pass_detail_operation_button = 2131296295;
    public static final int pass_detail_price = 2131296294;
    public static final int pass_detail_sub_title = 2131296292;
    public static final int pass_detail_text = 2131296290;
    public static final int pass_detail_title = 2131296291;
    /**
     * The roboto font styles are separate ids: pass_font_roboto 2131296284, v2_font_roboto
     * 2131296349, v2_font_roboto_light 2131296350 and v5_font_roboto 2131296376.
     */
    public static final int pass_font_roboto = 2131296284;
    public static final int pass_mypass_widget_action_button = 2131296300;
    /**
     * pass_replaceableToast_root and pass_replaceableToast_text sit next to each other at
     * 2131296336 and 2131296337.
     */
    public static final int pass_replaceableToast_root = 2131296336;
    public static final int pass_replaceableToast_text = 2131296337;
    public static final int pass_settings_clickable_item = 2131296325;
    public static final int pass_settings_item = 2131296324;
    public static final int pass_store_card_action = 2131296286;
    public static final int pass_store_card_desc = 2131296285;
    public static final int pass_store_label_title = 2131296287;
    public static final int pass_store_my_pass_empty_text = 2131296289;
    public static final int pass_store_sub_title = 2131296288;
    public static final int pass_text_appearance_app_about = 2131296330;
    public static final int pass_text_appearance_dialog_app_chooser_item = 2131296312;
    public static final int pass_text_appearance_dialog_app_chooser_item_info = 2131296313;
    public static final int pass_text_appearance_dialog_app_chooser_title = 2131296311;
    public static final int pass_text_appearance_download_confirm_option = 2131296322;
    public static final int pass_text_appearance_download_confirm_option_tips = 2131296323;
    public static final int pass_text_appearance_mypass_action_button = 2131296299;
    public static final int pass_text_appearance_mypass_coupon_tips = 2131296305;
    public static final int pass_text_appearance_mypass_empty = 2131296301;
    public static final int pass_text_appearance_mypass_expire = 2131296304;
    /**
     * The four mypass_history_ appearances are numbered title 2131296306, status 2131296307, info
     * 2131296308, tips 2131296309, while the listing puts info first; look a style up by field
     * name, not by offset from a neighbour.
     */
    public static final int pass_text_appearance_mypass_history_info = 2131296308;
    public static final int pass_text_appearance_mypass_history_status = 2131296307;
    public static final int pass_text_appearance_mypass_history_tips = 2131296309;
    public static final int pass_text_appearance_mypass_history_title = 2131296306;
    public static final int pass_text_appearance_mypass_left = 2131296303;
    public static final int pass_text_appearance_mypass_login_button = 2131296297;
    public static final int pass_text_appearance_mypass_login_guide = 2131296298;
    public static final int pass_text_appearance_mypass_title = 2131296302;
    public static final int pass_text_appearance_pass_detail_open_app_btn_info = 2131296314;
    /**
     * pass_theme_modal_dialog (2131296310) is separate from the three v2_theme_modal_dialog
     * variants at 2131296346 to 2131296348, so switching between them means choosing a different
     * field, not adjusting a value.
     */
    public static final int pass_theme_modal_dialog = 2131296310;
    public static final int pass_vertical_scrollbar = 2131296334;
    public static final int pkg_query_setting = 2131296265;
    public static final int v2_font_roboto = 2131296349;
    public static final int v2_font_roboto_light = 2131296350;
    public static final int v2_ipv6_not_supported_text_appearance = 2131296355;
    public static final int v2_ipv6_not_supported_text_appearance_title = 2131296354;
    public static final int v2_text_appearance_pass_activation_error_button = 2131296345;
    public static final int v2_text_appearance_pass_activation_message = 2131296344;
    public static final int v2_text_appearance_pass_activation_title = 2131296343;
    public static final int v2_text_appearance_savings_off_content = 2131296353;
    public static final int v2_text_appearance_savings_off_title_part1 = 2131296351;
    public static final int v2_text_appearance_savings_off_title_part2 = 2131296352;
    public static final int v2_theme_modal_dialog = 2131296347;
    public static final int v2_theme_modal_dialog_no_cancel = 2131296348;
    public static final int v2_theme_modal_dialog_no_min_width = 2131296346;
    public static final int v5_activity_dialog = 2131296379;
    public static final int v5_checkbox = 2131296381;
    public static final int v5_font_roboto = 2131296376;
    public static final int v5_sell_dialog_btn = 2131296368;
    public static final int v5_sell_product_sub_ori = 2131296375;
    public static final int v5_sell_product_sub_title = 2131296374;
    public static final int v5_sell_product_title = 2131296373;
    public static final int v5_sell_request_failed = 2131296372;
    /**
     * The thirteen v5_sell_sp fields hold values between 2131296357 and 2131296370 in an order
     * unrelated to their listing, with v5_sell_dialog_btn at 2131296368 inside that span;
     * v5_sell_sp14_21 is the lowest and v5_sell_sp14_yellow the highest.
     */
    public static final int v5_sell_sp13_99 = 2131296359;
    public static final int v5_sell_sp14_21 = 2131296357;
    public static final int v5_sell_sp14_75 = 2131296361;
    public static final int v5_sell_sp14_bd = 2131296364;
    public static final int v5_sell_sp14_yellow = 2131296370;
    public static final int v5_sell_sp16_21 = 2131296358;
    public static final int v5_sell_sp16_75 = 2131296367;
    public static final int v5_sell_sp16_bd = 2131296366;
    public static final int v5_sell_sp16_cd = 2131296365;
    public static final int v5_sell_sp16_yellow = 2131296369;
    public static final int v5_sell_sp17_21 = 2131296360;
    public static final int v5_sell_sp18_21 = 2131296362;
    public static final int v5_sell_sp18_75 = 2131296363;
    public static final int v5_sell_try_again = 2131296371;
    public static final int v5_text_appearance_dialog_content = 2131296378;
    public static final int v5_text_appearance_settings_section_key = 2131296377;
    /**
     * Holds the highest value in the class, 2131296382, although v5_vertical_scrollbar after it is
     * listed last at 2131296380.
     */
    public static final int v5_usercenter_editview = 2131296382;
    public static final int v5_vertical_scrollbar = 2131296380;
}
