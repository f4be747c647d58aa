/*
 * Maps each layout name to the int resource id that Android calls such as Activity.setContentView
 * and LayoutInflater.inflate take to build a view tree from the packaged resources. The ids start
 * at 2130903040 and rise by exactly one per field, in declaration order, up to 2130903150 for the
 * 111th field. Every field is a compile-time constant, so the Java compiler copies its value into
 * each class that reads it, and a changed number reaches those callers only once they are
 * recompiled.
 */
package com.drarino.pass;

/**
 * Final and made only of static constants, with no state or methods; code reads a field directly,
 * for example R$layout.content_loading, rather than creating an instance.
 */
public final class R$layout {
    /**
     * Lowest id in the run; any field's value is 2130903040 plus its position counted from zero,
     * so debug_view, the eighth field, is 2130903040 + 7 = 2130903047.
     */
    public static final int activity_advert = 2130903040;
    public static final int activity_pass_feedback = 2130903041;
    public static final int activity_pass_launch_folder = 2130903042;
    public static final int activity_pass_settings = 2130903043;
    public static final int activity_pkg_query_usage_setting = 2130903044;
    public static final int billing_day_spinner_item = 2130903045;
    public static final int content_loading = 2130903046;
    public static final int debug_view = 2130903047;
    public static final int frag_pkg_setting_query = 2130903048;
    public static final int frag_pkg_setting_traffic = 2130903049;
    public static final int fragment_container = 2130903050;
    public static final int notifier_icon_view = 2130903051;
    public static final int notifier_text_label_view = 2130903052;
    /**
     * The drarino_ fields sort before notifier_ by name yet take the next numbers, 2130903053 to
     * 2130903061, after notifier_text_label_view at 2130903052; the numbers follow field position,
     * not alphabetical order, so compare layout ids only for equality.
     */
    public static final int drarino_activity_verification = 2130903053;
    public static final int drarino_fragment_first_run = 2130903054;
    public static final int drarino_guide_page_1 = 2130903055;
    public static final int drarino_guide_page_2 = 2130903056;
    public static final int drarino_guide_page_3 = 2130903057;
    public static final int drarino_operator_settings = 2130903058;
    public static final int drarino_pass_store_action_custom_view = 2130903059;
    public static final int drarino_time_span_settings = 2130903060;
    public static final int drarino_verification_page = 2130903061;
    /**
     * The pass_ fields pick up at 2130903062; since no two fields in this class share a value,
     * each id can stand as its own case label in a switch over layout ids.
     */
    public static final int pass_about_us = 2130903062;
    public static final int pass_actionbar = 2130903063;
    public static final int pass_app_usage_rank_item_view = 2130903064;
    public static final int pass_app_usage_rank_list = 2130903065;
    public static final int pass_app_usage_rank_list_header = 2130903066;
    public static final int pass_app_usage_rank_loading = 2130903067;
    /**
     * pass_clickablebox (2130903068) and v5_clickablebox (2130903122) are separate layouts with
     * separate ids, and passing one id to inflate loads only that layout.
     */
    public static final int pass_clickablebox = 2130903068;
    public static final int pass_confirm_dialog_base = 2130903069;
    public static final int pass_confirm_dialog_single_text = 2130903070;
    public static final int pass_confirm_dialog_upgrade = 2130903071;
    public static final int pass_confirm_dialog_upgrade_related = 2130903072;
    public static final int pass_detail_activity = 2130903073;
    public static final int pass_detail_app_info = 2130903074;
    public static final int pass_detail_expand_area = 2130903075;
    public static final int pass_detail_group_info = 2130903076;
    public static final int pass_detail_group_info_item = 2130903077;
    public static final int pass_detail_group_pass_desc_area = 2130903078;
    public static final int pass_detail_product_area = 2130903079;
    public static final int pass_detail_product_item = 2130903080;
    public static final int pass_detail_single_pass_desc_area = 2130903081;
    public static final int pass_dialog_app_chooser = 2130903082;
    public static final int pass_dialog_app_chooser_item = 2130903083;
    public static final int pass_dialog_download_confirm = 2130903084;
    public static final int pass_dialog_input = 2130903085;
    public static final int pass_dialog_item_list = 2130903086;
    public static final int pass_dialog_pass_info = 2130903087;
    public static final int pass_dialog_progress = 2130903088;
    public static final int pass_dialog_selector_list = 2130903089;
    public static final int pass_launcher_folder_item = 2130903090;
    public static final int pass_my_pass_coupon_item = 2130903091;
    public static final int pass_my_pass_info_item = 2130903092;
    public static final int pass_my_pass_item = 2130903093;
    public static final int pass_my_passes = 2130903094;
    public static final int pass_pkg_activity = 2130903095;
    public static final int pass_pkg_item_dropdown_sim = 2130903096;
    public static final int pass_pkg_item_sim = 2130903097;
    public static final int pass_pkg_sms_setting = 2130903098;
    /**
     * Three pull-to-refresh header layouts have ids: this one at 2130903099 and the horizontal and
     * vertical ones at 2130903113 and 2130903114.
     */
    public static final int pass_pull_to_refresh_header = 2130903099;
    public static final int pass_purchase_history = 2130903100;
    public static final int pass_purchase_history_item = 2130903101;
    public static final int pass_replaceabletoast = 2130903102;
    public static final int pass_sell_alert_dialog = 2130903103;
    public static final int pass_store_active_passes = 2130903104;
    public static final int pass_store_card_view = 2130903105;
    public static final int pass_store_gift_coupon_view = 2130903106;
    public static final int pass_store_main_actvity = 2130903107;
    public static final int pass_store_top_view = 2130903108;
    public static final int pass_store_top_view_content = 2130903109;
    public static final int pass_store_top_view_empty = 2130903110;
    public static final int pass_textview_activity = 2130903111;
    public static final int pass_togglebox = 2130903112;
    public static final int pull_to_refresh_header_horizontal = 2130903113;
    public static final int pull_to_refresh_header_vertical = 2130903114;
    public static final int purchase_passes_view_item = 2130903115;
    /**
     * Name prefixes keep contiguous ranges: v2_ fields hold 2130903116 to 2130903119, v5_ fields
     * 2130903120 to 2130903148 and v6_ fields the last two.
     */
    public static final int v2_dialog_ipv6_enabled = 2130903116;
    public static final int v2_dialog_vpn_approval = 2130903117;
    public static final int v2_dialog_vpn_not_supported = 2130903118;
    public static final int v2_pass_activation_dialog_error = 2130903119;
    public static final int v5_action_bar = 2130903120;
    public static final int v5_backable_activity_bg = 2130903121;
    public static final int v5_clickablebox = 2130903122;
    public static final int v5_dialog_apn_guide = 2130903123;
    public static final int v5_dialog_app_blocked = 2130903124;
    public static final int v5_dialog_restart_phone = 2130903125;
    public static final int v5_dialog_tether_enabled = 2130903126;
    public static final int v5_popmenu = 2130903127;
    public static final int v5_popmenu_item = 2130903128;
    public static final int v5_sell_auto_complete_hint = 2130903129;
    public static final int v5_sell_choice_contact_dialog = 2130903130;
    public static final int v5_sell_choice_contact_item_view = 2130903131;
    public static final int v5_sell_dialog = 2130903132;
    /**
     * One above v5_sell_dialog at 2130903132; adjacent numbers do not tie the two layouts together
     * in any way.
     */
    public static final int v5_sell_dialog_loading = 2130903133;
    public static final int v5_sell_faq_activity = 2130903134;
    public static final int v5_sell_fragment_main = 2130903135;
    public static final int v5_sell_fragment_payment = 2130903136;
    public static final int v5_sell_fragment_record = 2130903137;
    public static final int v5_sell_listview_footer = 2130903138;
    public static final int v5_sell_main_activity = 2130903139;
    public static final int v5_sell_payment_item = 2130903140;
    public static final int v5_sell_phone_autofill_item = 2130903141;
    public static final int v5_sell_phone_autofill_view = 2130903142;
    public static final int v5_sell_product_item_view = 2130903143;
    public static final int v5_sell_record_item_view = 2130903144;
    public static final int v5_share_dialog = 2130903145;
    public static final int v5_share_entry = 2130903146;
    public static final int v5_single_fragment_frame = 2130903147;
    public static final int v5_time_picker = 2130903148;
    public static final int v6_pass_sell_main = 2130903149;
    /**
     * Highest id here, 2130903150; an id handed to a resource lookup must exist in the packaged
     * resource table, or Resources throws Resources.NotFoundException.
     */
    public static final int v6_usercenter_main = 2130903150;
}
