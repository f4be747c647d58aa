/*
 * Holds integer ids for the app's drawable resources, one public static final int per drawable, so
 * code can pass a drawable by number to Android resource lookups instead of by name. The class has
 * no state that changes and no methods: every field is a constant that callers only read. Each
 * value follows the Android resource id layout 0xPPTTEEEE, where 0x7f is the app's own package,
 * 0x02 is the type slot shared by every id in this class, and the low 16 bits are the entry index.
 */
package com.drarino.pass;

/**
 * Declared final so it cannot be subclassed; since every member is static, code reads an id
 * through the class name, as R$drawable.clear, and never needs an instance.
 */
public final class R$drawable {
    /**
     * Entry index 0. The low 16 bits rise by exactly one per field, from 0x0000 here to 0x00b6 on
     * the last field, so the class holds 183 ids with no gaps and no repeated value. Two drawables
     * sharing a value would make a lookup by id ambiguous, so any new field must take an index not
     * already used here.
     */
    public static final int clear = 0x7f020000;
    /**
     * Each field is a constant variable in the Java sense, so the compiler copies its value
     * straight into every class that reads it. Changing a number here does not reach callers that
     * were already compiled; they keep the old id until they are rebuilt, and would then load a
     * different drawable or fail the lookup.
     */
    public static final int cursor_blue = 0x7f020001;
    public static final int daily_icon = 0x7f020002;
    public static final int edit_text_holo_light = 0x7f020003;
    public static final int grey_notification_icon = 0x7f020004;
    public static final int hide = 0x7f020005;
    public static final int ic_app_download = 0x7f020006;
    public static final int ic_app_downloading = 0x7f020007;
    public static final int ic_default_app_icon = 0x7f020008;
    /**
     * ic_switch_off_notext and ic_switch_on_notext are neighbours, 0x7f020009 and 0x7f02000a, but
     * nothing in this class links them. Code that shows one or the other has to choose between the
     * two constants itself.
     */
    public static final int ic_switch_off_notext = 0x7f020009;
    public static final int ic_switch_on_notext = 0x7f02000a;
    public static final int indicator_bg_bottom = 0x7f02000b;
    public static final int indicator_bg_top = 0x7f02000c;
    public static final int notification_icon = 0x7f02000d;
    public static final int operator_need_setting = 0x7f02000e;
    /**
     * The count carries on without restarting when the name stem changes, as it does here after
     * operator_need_setting at 0x7f02000e. The fields are therefore not in alphabetical order.
     * Find an id by its field name, not by its position or by guessing from a neighbour's number.
     */
    public static final int drarino_dialog_button_primary = 0x7f02000f;
    public static final int drarino_dialog_button_secondary = 0x7f020010;
    public static final int drarino_guide_1 = 0x7f020011;
    public static final int drarino_guide_2 = 0x7f020012;
    public static final int drarino_guide_3 = 0x7f020013;
    public static final int package_query_alert_icon = 0x7f020014;
    public static final int pass_action_button_bg = 0x7f020015;
    public static final int pass_actionbar_back_bg = 0x7f020016;
    public static final int pass_actionbar_shadow = 0x7f020017;
    public static final int pass_actionbutton_icon_bg = 0x7f020018;
    public static final int pass_actionbutton_text_bg = 0x7f020019;
    public static final int pass_app_about_entry_bg = 0x7f02001a;
    /**
     * These four fields share one stem and differ only in the suffixes _disable, _highlight and
     * _normal, besides the bare stem. Each suffix has its own separate id, 0x7f02001b through
     * 0x7f02001e. Code that wants a given state must name that exact field; it cannot add an
     * offset to the stem's id.
     */
    public static final int pass_blue_btn_shadow_background = 0x7f02001b;
    public static final int pass_blue_btn_shadow_background_disable = 0x7f02001c;
    public static final int pass_blue_btn_shadow_background_highlight = 0x7f02001d;
    public static final int pass_blue_btn_shadow_background_normal = 0x7f02001e;
    public static final int pass_button_shadow = 0x7f02001f;
    public static final int pass_checkbox_checked = 0x7f020020;
    public static final int pass_checkbox_normal = 0x7f020021;
    public static final int pass_clickablebox_bg = 0x7f020022;
    public static final int pass_collapsed_arrow = 0x7f020023;
    public static final int pass_default_icon = 0x7f020024;
    public static final int pass_detail_app_info_background = 0x7f020025;
    public static final int pass_detail_product_btn_bg = 0x7f020026;
    public static final int pass_detail_product_btn_bg_disable = 0x7f020027;
    public static final int pass_detail_product_btn_bg_highlight = 0x7f020028;
    public static final int pass_detail_product_btn_bg_normal = 0x7f020029;
    public static final int pass_detail_sellout_img = 0x7f02002a;
    public static final int pass_dialog_background = 0x7f02002b;
    public static final int pass_download_confirm_checkbox_btn = 0x7f02002c;
    public static final int pass_expand_arrow = 0x7f02002d;
    public static final int pass_ic_avatar_login = 0x7f02002e;
    public static final int pass_ic_avatar_logout = 0x7f02002f;
    /**
     * Worked example: 0x7f020030 splits into package 0x7f, type 0x02 and entry 0x0030. That entry
     * is 48 in decimal, which matches this field's place as the forty-ninth field when clear is
     * counted as index 0.
     */
    public static final int pass_ic_back = 0x7f020030;
    public static final int pass_ic_datausage = 0x7f020031;
    public static final int pass_ic_detail_menu_share = 0x7f020032;
    public static final int pass_ic_launcher_default = 0x7f020033;
    public static final int pass_ic_launcher_folder_add = 0x7f020034;
    public static final int pass_ic_launcher_folder_add_pressed = 0x7f020035;
    public static final int pass_ic_launcher_folder_app_icon = 0x7f020036;
    public static final int pass_ic_launcher_folder_label = 0x7f020037;
    public static final int pass_ic_menu_buy = 0x7f020038;
    public static final int pass_ic_menu_exit = 0x7f020039;
    public static final int pass_ic_menu_feedback = 0x7f02003a;
    public static final int pass_ic_menu_mypass = 0x7f02003b;
    public static final int pass_ic_menu_settings = 0x7f02003c;
    public static final int pass_ic_menu_share = 0x7f02003d;
    public static final int pass_ic_menu_upgrade = 0x7f02003e;
    public static final int pass_ic_more = 0x7f02003f;
    public static final int pass_ic_no_pass = 0x7f020040;
    public static final int pass_ic_settings_about_us = 0x7f020041;
    public static final int pass_ic_settings_faq = 0x7f020042;
    public static final int pass_ic_settings_launcher_folder = 0x7f020043;
    public static final int pass_ic_settings_mobile_network_download = 0x7f020044;
    public static final int pass_ic_settings_notification = 0x7f020045;
    public static final int pass_launcher_folder_add = 0x7f020046;
    public static final int pass_launcher_folder_item_hl = 0x7f020047;
    public static final int pass_launcher_folder_item_pressed = 0x7f020048;
    public static final int pass_launcher_folder_layer_icon = 0x7f020049;
    public static final int pass_launcher_folder_remain_low = 0x7f02004a;
    public static final int pass_loading_progress = 0x7f02004b;
    public static final int pass_my_pass_item_bg = 0x7f02004c;
    public static final int pass_my_pass_logout_button_bg = 0x7f02004d;
    public static final int pass_my_pass_reload_btn_bg = 0x7f02004e;
    public static final int pass_pkg_arrow_down = 0x7f02004f;
    /**
     * Field names here are used exactly as written, abbreviations such as bt, bg and slt included.
     * A caller must spell the name the same way, since Java resolves the field by its name.
     */
    public static final int pass_pkg_bt_bg_slt = 0x7f020050;
    public static final int pass_pkg_icon_check = 0x7f020051;
    public static final int pass_pkg_progress_blue_bg = 0x7f020052;
    public static final int pass_pkg_progress_red_bg = 0x7f020053;
    public static final int pass_pkg_ranking = 0x7f020054;
    public static final int pass_pkg_remain = 0x7f020055;
    public static final int pass_pkg_speedup = 0x7f020056;
    public static final int pass_pkg_spinner_check_slt = 0x7f020057;
    public static final int pass_pop_menu_slt = 0x7f020058;
    public static final int pass_round_corner_white_bg = 0x7f020059;
    public static final int pass_scrollbar_bg = 0x7f02005a;
    public static final int pass_store_action_btn_bg = 0x7f02005b;
    public static final int pass_store_card_action_btn_background = 0x7f02005c;
    public static final int pass_store_card_action_btn_bg_hl = 0x7f02005d;
    public static final int pass_store_card_action_btn_bg_normal = 0x7f02005e;
    public static final int pass_store_my_pass_show_more_arrow = 0x7f02005f;
    public static final int pass_toast_background_gray = 0x7f020060;
    public static final int pass_toggle_bg = 0x7f020061;
    public static final int pass_toggle_off = 0x7f020062;
    public static final int pass_toggle_on = 0x7f020063;
    public static final int pass_upgrade_notification = 0x7f020064;
    public static final int pass_upgrade_notification_small = 0x7f020065;
    public static final int pass_view_more_hl = 0x7f020066;
    public static final int pass_view_more_normal = 0x7f020067;
    public static final int pass_white_btn_shadow_background = 0x7f020068;
    public static final int pass_white_btn_shadow_background_disable = 0x7f020069;
    public static final int pass_white_btn_shadow_background_highlight = 0x7f02006a;
    public static final int pass_white_btn_shadow_background_normal = 0x7f02006b;
    /**
     * The fields from here to sell_try_again_bk at 0x7f020074 carry the sell_ stem. The stem is
     * part of the name only; the numbers go on in the same single sequence as all the others.
     */
    public static final int sell_ic_alipay = 0x7f02006c;
    public static final int sell_ic_contact_pressed = 0x7f02006d;
    public static final int sell_ic_delete_pressed = 0x7f02006e;
    public static final int sell_ic_delete_regular = 0x7f02006f;
    public static final int sell_ic_pay_failed = 0x7f020070;
    public static final int sell_ic_pay_succed = 0x7f020071;
    public static final int sell_ic_sell_contact = 0x7f020072;
    public static final int sell_ic_weixin = 0x7f020073;
    public static final int sell_try_again_bk = 0x7f020074;
    public static final int spinner_48_inner_holo = 0x7f020075;
    public static final int swipe_refresh_rotate_arrow = 0x7f020076;
    public static final int switch_selector = 0x7f020077;
    public static final int textfield_activated_holo_light = 0x7f020078;
    public static final int textfield_default_holo_light = 0x7f020079;
    public static final int textfield_disabled_focused_holo_light = 0x7f02007a;
    public static final int textfield_disabled_holo_light = 0x7f02007b;
    public static final int textfield_focused_holo_light = 0x7f02007c;
    public static final int textfield_multiline_focused_holo_light = 0x7f02007d;
    /**
     * Stems such as v2_, v5_ and v6_ all sit in the one flat run of ids. No field or nested type
     * groups them, so code cannot list every v2_ drawable from this class; it can only name each
     * one.
     */
    public static final int v2_button_green_rectangle = 0x7f02007e;
    public static final int v2_icon = 0x7f02007f;
    public static final int v2_ipv6_not_supported_button_background_left = 0x7f020080;
    public static final int v2_ipv6_not_supported_button_background_right = 0x7f020081;
    public static final int v2_logo = 0x7f020082;
    public static final int v2_pass_activation_background = 0x7f020083;
    public static final int v2_savings_background = 0x7f020084;
    public static final int v2_vpn_approval = 0x7f020085;
    public static final int v2_vpn_disabled = 0x7f020086;
    /**
     * v5_ ids start here at 0x7f020087 and run to 0x7f0200a9. Like the rest, they are plain int
     * constants, so passing one where a different kind of resource id is expected still compiles.
     * The mistake only shows up when the lookup runs.
     */
    public static final int v5_action_bar_back_slt = 0x7f020087;
    public static final int v5_advert_logo = 0x7f020088;
    public static final int v5_advert_skip_hl = 0x7f020089;
    public static final int v5_advert_skip_nm = 0x7f02008a;
    public static final int v5_advert_skip_slt = 0x7f02008b;
    public static final int v5_apn_check = 0x7f02008c;
    public static final int v5_apn_check_bottom = 0x7f02008d;
    public static final int v5_apn_checkbox_grey = 0x7f02008e;
    public static final int v5_checkbox_selector = 0x7f02008f;
    public static final int v5_edit_text_holo_light = 0x7f020090;
    public static final int v5_left_arrow = 0x7f020091;
    public static final int v5_main_bg_normal = 0x7f020092;
    public static final int v5_main_bg_star = 0x7f020093;
    public static final int v5_menu_bg = 0x7f020094;
    public static final int v5_menu_setting = 0x7f020095;
    public static final int v5_notifier_icon = 0x7f020096;
    public static final int v5_progress_spinner = 0x7f020097;
    public static final int v5_radio_list_selected_green = 0x7f020098;
    public static final int v5_right_arrow = 0x7f020099;
    public static final int v5_sell_auto_fill_view_border = 0x7f02009a;
    public static final int v5_sell_contract_icon = 0x7f02009b;
    public static final int v5_sell_delete_icon = 0x7f02009c;
    public static final int v5_sell_dialog_bk = 0x7f02009d;
    public static final int v5_sell_payment_item_bk = 0x7f02009e;
    public static final int v5_sell_payment_section_bk = 0x7f02009f;
    public static final int v5_sell_phone_list_view_bk = 0x7f0200a0;
    public static final int v5_sell_product_gray_txt = 0x7f0200a1;
    public static final int v5_sell_product_txt = 0x7f0200a2;
    public static final int v5_sell_product_view_bk = 0x7f0200a3;
    public static final int v5_sell_product_view_bk_normal = 0x7f0200a4;
    public static final int v5_setttings_new = 0x7f0200a5;
    public static final int v5_share_weixin = 0x7f0200a6;
    public static final int v5_share_weixin_timeline = 0x7f0200a7;
    public static final int v5_sleep_mode_time_colon = 0x7f0200a8;
    public static final int v5_spinner_bg_green = 0x7f0200a9;
    /**
     * The v6_usercenter_ fields take five consecutive ids, 0x7f0200aa to 0x7f0200ae. They follow
     * straight after the v5_ run with no gap between the two stems.
     */
    public static final int v6_usercenter_btn_bg = 0x7f0200aa;
    public static final int v6_usercenter_code_btn_bg = 0x7f0200ab;
    public static final int v6_usercenter_input_bg = 0x7f0200ac;
    public static final int v6_usercenter_pwd_visible_bg = 0x7f0200ad;
    public static final int v6_usercenter_text_cursor = 0x7f0200ae;
    public static final int verification_alert = 0x7f0200af;
    public static final int verification_button_bg = 0x7f0200b0;
    public static final int verification_cursor = 0x7f0200b1;
    public static final int verification_page_background = 0x7f0200b2;
    public static final int visible = 0x7f0200b3;
    public static final int vpn_closed_icon = 0x7f0200b4;
    public static final int vpn_opened_icon = 0x7f0200b5;
    /**
     * Last and highest id in the class, entry 0xb6, which is 182. The next index not used by any
     * field here is 0x00b7.
     */
    public static final int wechat_share_icon = 0x7f0200b6;
}
