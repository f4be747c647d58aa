/*
 * Maps each dimension resource to its integer resource ID under the 0x7f08 prefix. The constants
 * identify sizes rather than hold them. The measurement comes from looking the ID up through the
 * Android resources API, which applies the screen density, so arithmetic on these ints yields no
 * size. The IDs are compile-time constants and get copied into the classes that use them when
 * those are compiled.
 */
package com.drarino.pass;

/**
 * As an example of the ID layout, v5_sell_dialog_width = 0x7f08004a splits into package byte 0x7f,
 * type byte 0x08 shared by every constant in this class, and entry index 0x004a, which is 74 in
 * decimal.
 */
public final class R$dimen{
    /**
     * The four circle_prgress_ dimensions are consecutive at 0x000d through 0x0010, with
     * default_textsize first and inner_bottom_text_size last.
     */
    public static final int circle_prgress_default_textsize=0x7f08000d;
    public static final int circle_prgress_inner_bottom_text_size=0x7f080010;
    public static final int circle_prgress_minsize=0x7f08000e;
    public static final int circle_prgress_stroke_width=0x7f08000f;
    /**
     * The two default_circle_indicator_ dimensions, 0x0065 and 0x0066, come after the v6_ block
     * and carry the highest indices in this type.
     */
    public static final int default_circle_indicator_radius=0x7f080065;
    public static final int default_circle_indicator_stroke_width=0x7f080066;
    public static final int guide_page_indicator_bottom=0x7f080039;
    public static final int header_footer_left_right_padding=0x7f080048;
    public static final int header_footer_top_bottom_padding=0x7f080049;
    public static final int indicator_corner_radius=0x7f080046;
    public static final int indicator_internal_padding=0x7f080047;
    public static final int indicator_right_padding=0x7f080045;
    public static final int notifier_icon_size=0x7f080044;
    /**
     * The two drarino_custome_ widths take 0x0000 and 0x0001. They are followed by the pass_store_
     * sizes at 0x0002 to 0x0007 and the pass_detail_ sizes at 0x0008 to 0x000c.
     */
    public static final int drarino_custome_image_menu_width=0x7f080000;
    public static final int drarino_custome_text_menu_width=0x7f080001;
    /**
     * The eight pass_app_usage_rank_ dimensions form the contiguous block 0x0016 through 0x001d,
     * although their lines are ordered by name.
     */
    public static final int pass_app_usage_rank_app_icon_size=0x7f08001b;
    public static final int pass_app_usage_rank_header_height=0x7f080016;
    public static final int pass_app_usage_rank_item_height=0x7f080017;
    public static final int pass_app_usage_rank_item_margin=0x7f08001d;
    public static final int pass_app_usage_rank_item_saved_width=0x7f080018;
    public static final int pass_app_usage_rank_item_text_size=0x7f08001a;
    public static final int pass_app_usage_rank_list_padding=0x7f08001c;
    public static final int pass_app_usage_rank_title_text_size=0x7f080019;
    public static final int pass_detail_app_info_image_height=0x7f08000a;
    public static final int pass_detail_app_info_image_margin=0x7f08000c;
    public static final int pass_detail_app_info_image_width=0x7f08000b;
    public static final int pass_detail_area_padding_lr=0x7f080008;
    public static final int pass_detail_area_padding_top=0x7f080009;
    /**
     * The remaining pass_ sizes spread over separate ranges. The my_pass sizes use 0x0011 to
     * 0x0013, the widget title sizes 0x0014 and 0x0015, the settings sizes 0x001e to 0x0021, the
     * launcher folder sizes 0x0022 to 0x0024, and the list padding and toast 0x0025 and 0x0026.
     */
    public static final int pass_launcher_folder_item_horizontal_spacing=0x7f080022;
    public static final int pass_launcher_folder_item_icon_size=0x7f080024;
    public static final int pass_launcher_folder_item_vertical_spacing=0x7f080023;
    public static final int pass_list_last_item_padding_bottom=0x7f080025;
    public static final int pass_my_pass_app_icon_size=0x7f080013;
    public static final int pass_my_pass_list_margin=0x7f080011;
    public static final int pass_my_pass_list_margin_top=0x7f080012;
    public static final int pass_settings_item_height=0x7f080021;
    public static final int pass_settings_padding_left=0x7f08001e;
    public static final int pass_settings_padding_right=0x7f08001f;
    public static final int pass_settings_text_size_large=0x7f080020;
    public static final int pass_store_action_button_width=0x7f080003;
    public static final int pass_store_action_button_width_extended=0x7f080004;
    public static final int pass_store_banner_height=0x7f080002;
    public static final int pass_store_coupon_banner_height=0x7f080005;
    public static final int pass_store_purchased_view_margin_next=0x7f080007;
    public static final int pass_store_purchased_view_margin_screen=0x7f080006;
    public static final int pass_toast_hover=0x7f080026;
    public static final int pass_widget_title_size=0x7f080014;
    public static final int pass_widget_title_tips_size=0x7f080015;
    /**
     * text_small and text_medium are 0x0027 and 0x0028, while text_size_1 to text_size_4 lie far
     * apart at 0x0040 to 0x0043. They are followed by notifier_icon_size, the three indicator_
     * sizes and the two header_footer_ paddings up to 0x0049.
     */
    public static final int text_medium=0x7f080028;
    public static final int text_size_1=0x7f080040;
    public static final int text_size_2=0x7f080041;
    public static final int text_size_3=0x7f080042;
    public static final int text_size_4=0x7f080043;
    public static final int text_small=0x7f080027;
    /**
     * The sixteen v2_ dimensions fill 0x0029 through 0x0038. guide_page_indicator_bottom follows
     * at 0x0039.
     */
    public static final int v2_app_pass_notification_icon_width=0x7f080030;
    public static final int v2_app_pass_notification_pass_icon_height=0x7f080032;
    public static final int v2_app_pass_notification_pass_icon_width=0x7f080031;
    public static final int v2_ipv6_not_supported_button_height=0x7f080037;
    public static final int v2_ipv6_not_supported_button_radius=0x7f080038;
    public static final int v2_ipv6_not_supported_padding=0x7f080036;
    public static final int v2_padding_pass_activation_error=0x7f08002a;
    public static final int v2_padding_pass_activation_error_button=0x7f08002b;
    public static final int v2_padding_pass_activation_error_button_horizontal=0x7f08002e;
    public static final int v2_padding_pass_activation_error_button_top=0x7f08002d;
    public static final int v2_padding_pass_activation_error_button_vertical=0x7f08002f;
    public static final int v2_padding_pass_activation_error_message_top=0x7f08002c;
    public static final int v2_padding_savings_off=0x7f080033;
    public static final int v2_radius_pass_activation_background=0x7f080029;
    public static final int v2_savings_off_button_bar_height=0x7f080035;
    public static final int v2_spacing_savings_off=0x7f080034;
    /**
     * The v5_ sizes outside the sell group, including v5_settings_section_item_height, occupy
     * 0x003a through 0x003f.
     */
    public static final int v5_action_bar_height=0x7f08003a;
    public static final int v5_action_bar_icon_size=0x7f08003e;
    public static final int v5_action_bar_padding_horizontal=0x7f08003b;
    public static final int v5_dialog_content_padding=0x7f08003d;
    public static final int v5_scrollbar_size=0x7f08003f;
    /**
     * The twenty-two v5_sell_ dimensions fill 0x004a through 0x005f, from v5_sell_dialog_width to
     * v5_sell_gridview_vertical_padding.
     */
    public static final int v5_sell_actionbar_height=0x7f08004d;
    public static final int v5_sell_auto_padding=0x7f080058;
    public static final int v5_sell_dialog_height=0x7f08004b;
    public static final int v5_sell_dialog_width=0x7f08004a;
    public static final int v5_sell_dul_padding=0x7f08004c;
    public static final int v5_sell_frg_main_padding_top=0x7f080052;
    public static final int v5_sell_gridview_vertical_padding=0x7f08005f;
    public static final int v5_sell_img_dialog_margin_hor=0x7f080050;
    public static final int v5_sell_img_size=0x7f08004f;
    public static final int v5_sell_img_txt_margin=0x7f080051;
    public static final int v5_sell_list_foot_height=0x7f08005a;
    public static final int v5_sell_list_item_height=0x7f08005b;
    public static final int v5_sell_pay_main_margin=0x7f08005e;
    public static final int v5_sell_pay_succeed_margin_bottom=0x7f08005d;
    public static final int v5_sell_pay_succeed_margin_top=0x7f08005c;
    public static final int v5_sell_payment_logo=0x7f080057;
    public static final int v5_sell_search_bar_height=0x7f080059;
    public static final int v5_sell_step_view_height=0x7f080053;
    public static final int v5_sell_step_view_margin_top=0x7f080054;
    public static final int v5_sell_try_again_height=0x7f080056;
    public static final int v5_sell_try_again_width=0x7f080055;
    public static final int v5_sell_txt_left_padding=0x7f08004e;
    public static final int v5_settings_section_item_height=0x7f08003c;
    /**
     * The five v6_ dimensions take 0x0060 through 0x0064, just below the default_circle_indicator_
     * pair.
     */
    public static final int v6_pass_menu_margin_right=0x7f080064;
    public static final int v6_pass_menu_margin_top=0x7f080063;
    public static final int v6_pass_sell_main_margin=0x7f080060;
    public static final int v6_pass_sell_margin_end=0x7f080062;
    public static final int v6_pass_sell_margin_start=0x7f080061;
}
