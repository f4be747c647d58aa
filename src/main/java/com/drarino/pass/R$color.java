/*
 * Maps each color resource to its integer resource ID under the 0x7f07 prefix. A constant here is
 * an ID, not a color: white, 0x7f070004, has to be resolved through the Android resources API to
 * get its ARGB value. Passing the raw ID to a drawing call that expects a color would paint with
 * that number instead. The values are compile-time constants and get copied into the classes that
 * use them when those are compiled.
 */
package com.drarino.pass;

public final class R$color{
    /**
     * Names are sorted alphabetically while IDs are not: boost_view_background is 0x0030 and the
     * next entry, default_circle_indicator_fill_color, is 0x0050.
     */
    public static final int boost_view_background=0x7f070030;
    /**
     * The three default_circle_indicator_ colors are consecutive at 0x0050 to 0x0052. The IDs
     * 0x0053 to 0x0056 go to four pass_ colors that sit apart from the main pass_ block, and
     * 0x0056 is the highest index here.
     */
    public static final int default_circle_indicator_fill_color=0x7f070050;
    public static final int default_circle_indicator_page_color=0x7f070051;
    public static final int default_circle_indicator_stroke_color=0x7f070052;
    /**
     * The four drarino_button_ colors hold indices 0x0000 to 0x0003, and white, listed last, takes
     * the next one, 0x0004.
     */
    public static final int drarino_button_primary_normal_color=0x7f070000;
    public static final int drarino_button_primary_pressed_color=0x7f070001;
    public static final int drarino_button_secondary_normal_color=0x7f070002;
    public static final int drarino_button_secondary_pressed_color=0x7f070003;
    /**
     * Apart from the four outliers at 0x0053 to 0x0056, the pass_ colors fill the contiguous block
     * 0x0005 through 0x002c, starting here with pass_actionbar_bg and ending with pass_pkg_exceed.
     */
    public static final int pass_actionbar_bg=0x7f070005;
    public static final int pass_actionbar_button_pressed_bg=0x7f070006;
    public static final int pass_app_usage_rank_bg=0x7f070021;
    public static final int pass_app_usage_rank_empty_bg=0x7f070022;
    public static final int pass_app_usage_rank_item_text_color=0x7f070025;
    public static final int pass_app_usage_rank_saved_text_color=0x7f070024;
    public static final int pass_app_usage_rank_title_text_color=0x7f070023;
    public static final int pass_background_color=0x7f070013;
    public static final int pass_color_blue=0x7f07000a;
    public static final int pass_color_blue_highlight=0x7f07000b;
    public static final int pass_color_gray=0x7f07000c;
    public static final int pass_color_white=0x7f07000d;
    public static final int pass_color_white_disable=0x7f07000f;
    public static final int pass_color_white_highlight=0x7f07000e;
    public static final int pass_detail_primary_div_color=0x7f07001f;
    public static final int pass_detail_product_btn_txt_color=0x7f070053;
    public static final int pass_expiredate_text_color_normal=0x7f070019;
    public static final int pass_image_default_color=0x7f070020;
    public static final int pass_info_text_color_normal=0x7f070018;
    public static final int pass_info_text_color_warning=0x7f070017;
    public static final int pass_launcher_folder_indicator_normal=0x7f070029;
    public static final int pass_launcher_folder_indicator_selected=0x7f07002a;
    public static final int pass_list_divider_color=0x7f070009;
    public static final int pass_mypass_bg=0x7f070008;
    public static final int pass_mypass_widget_btn_txt_color=0x7f070054;
    public static final int pass_pkg_exceed=0x7f07002c;
    public static final int pass_pkg_normal=0x7f07002b;
    public static final int pass_purchased_history_info_color_normal=0x7f07001c;
    public static final int pass_purchased_history_status_color_normal=0x7f07001b;
    public static final int pass_purchased_history_text_color_unavailable=0x7f07001e;
    public static final int pass_purchased_history_tips_color_normal=0x7f07001d;
    public static final int pass_purchased_history_title_color_normal=0x7f07001a;
    public static final int pass_settings_item_pressed_color=0x7f070028;
    public static final int pass_settings_seperator_color=0x7f070027;
    public static final int pass_settings_text_color=0x7f070026;
    public static final int pass_store_my_pass_show_more=0x7f070055;
    public static final int pass_store_pkg_blue_button_text=0x7f070056;
    public static final int pass_text_color_black=0x7f070010;
    public static final int pass_text_color_gray=0x7f070011;
    public static final int pass_text_color_white=0x7f070012;
    public static final int pass_title_text_color=0x7f070007;
    public static final int pass_widget_title_actived_color=0x7f070015;
    public static final int pass_widget_title_activing_color=0x7f070016;
    public static final int pass_widget_title_color=0x7f070014;
    /**
     * The seventeen sell_ colors fill 0x003f through 0x004f, right after the two v5_action_bar_
     * colors at 0x003d and 0x003e.
     */
    public static final int sell_auto_fill_border_color=0x7f070040;
    public static final int sell_gray_21=0x7f070041;
    public static final int sell_gray_75=0x7f070043;
    public static final int sell_gray_89=0x7f070047;
    public static final int sell_gray_99=0x7f070042;
    public static final int sell_gray_E5=0x7f070044;
    public static final int sell_gray_bd=0x7f070045;
    public static final int sell_gray_cd=0x7f070046;
    public static final int sell_gray_e4=0x7f070049;
    public static final int sell_gv_cache_color=0x7f07004a;
    public static final int sell_main_bk=0x7f07004f;
    public static final int sell_pay_status_green=0x7f07004b;
    public static final int sell_theme=0x7f07004d;
    public static final int sell_theme_pressed=0x7f07004e;
    public static final int sell_white=0x7f07003f;
    public static final int sell_yellow_ff=0x7f070048;
    public static final int sell_yellow_info=0x7f07004c;
    /**
     * text_dark_gray, the two tab_text_ colors and boost_view_background continue straight on from
     * the pass_ block, at 0x002d through 0x0030.
     */
    public static final int tab_text_active=0x7f07002e;
    public static final int tab_text_inactive=0x7f07002f;
    public static final int text_dark_gray=0x7f07002d;
    /**
     * The twelve v2_ colors occupy 0x0031 through 0x003c, so a v2_ ID never falls inside the pass_
     * or sell_ blocks.
     */
    public static final int v2_background_content=0x7f070035;
    public static final int v2_green=0x7f070037;
    public static final int v2_green_background=0x7f070034;
    public static final int v2_grey=0x7f070036;
    public static final int v2_ipv6_not_supported_button_background=0x7f07003a;
    public static final int v2_ipv6_not_supported_button_focused=0x7f07003b;
    public static final int v2_ipv6_not_supported_button_pressed=0x7f07003c;
    public static final int v2_ipv6_not_supported_divider=0x7f070039;
    public static final int v2_light_grey=0x7f070033;
    public static final int v2_pass_activation_background=0x7f070031;
    public static final int v2_pass_expiration_notification_led=0x7f070032;
    public static final int v2_savings_off_link=0x7f070038;
    public static final int v5_action_bar_back_pressed=0x7f07003d;
    public static final int v5_action_bar_bg_color=0x7f07003e;
    /**
     * white at 0x0004 sits between the last drarino_button_ color, 0x0003, and pass_actionbar_bg,
     * 0x0005.
     */
    public static final int white=0x7f070004;
}
