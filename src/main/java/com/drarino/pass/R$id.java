/*
 * Maps view and item names to Android resource identifiers, each a public static final int in the
 * form that Android lookups such as findViewById accept. Each value here has the layout 0xPPTTEEEE
 * used by Android resources: 0x7f in the top byte marks the app's own package, 0x06 is the type
 * byte shared by every id in this class, and the low 16 bits are the entry index. The class holds
 * no state and has no methods, so no call order matters. The only coupling is that each number
 * must agree with the resource table packaged alongside the code.
 */
package com.drarino.pass;

/**
 * Every field is a compile-time constant, so javac copies the number into each class that reads it
 * rather than reading this field at run time. Changing a value here without rebuilding those
 * callers leaves them holding the old number. The class declares 417 fields, and their entry
 * indices run from 0 to 416.
 */
public final class R$id {
    /**
     * Worked decode: 0x7f060095 splits into package 0x7f, type 0x06 and entry 0x0095, which is 149
     * in decimal. The listing is ordered mostly by name rather than by value, so the next field,
     * about_us, drops back to entry 0x0020, or 32.
     */
    public static final int about_app_name = 0x7f060095;
    public static final int about_us = 0x7f060020;
    public static final int action_more = 0x7f060084;
    public static final int action_more_wrapper = 0x7f060083;
    public static final int action_my_data_usage = 0x7f060085;
    public static final int action_share = 0x7f060199;
    public static final int actionbar_title = 0x7f060082;
    /**
     * The apn_ names form a nearly contiguous run: apn_title 316, apn_title_divider 317, this
     * field 318, apn_wap 319, check_box 320 and apn_nomore_prompt 321. Entry order and listing
     * order therefore disagree even inside one group, so nearness in this file says nothing about
     * nearness in value.
     */
    public static final int apn_net = 0x7f06013e;
    public static final int apn_nomore_prompt = 0x7f060141;
    public static final int apn_title = 0x7f06013c;
    public static final int apn_title_divider = 0x7f06013d;
    public static final int apn_wap = 0x7f06013f;
    /**
     * The app_ names here fill entries 159 to 164: app_icon 159, app_used 160, app_saved 161,
     * app_name 162, app_list 163 and app_empty 164. Ids are plain ints compared with ==, so two
     * fields holding the same number could not be told apart.
     */
    public static final int app_empty = 0x7f0600a4;
    public static final int app_icon = 0x7f06009f;
    public static final int app_list = 0x7f0600a3;
    public static final int app_name = 0x7f0600a2;
    public static final int app_pass_coupon_tips = 0x7f0600da;
    public static final int app_pass_expire_date = 0x7f0600d5;
    public static final int app_pass_expire_date_label = 0x7f0600d9;
    public static final int app_pass_icon = 0x7f0600d3;
    public static final int app_pass_left = 0x7f0600d8;
    public static final int app_pass_left_label = 0x7f0600d7;
    /**
     * The lowest entries, 0 to 9, hold tag_key_slot_id 0, tag_key_content_view 1, gridview 2,
     * webview 3, scrollview 4, my_pass_history 5, image_loader_view_tag 6, this field at 7 and the
     * two v5_sell_tag_ fields at 8 and 9. If any of them serves as a key for View.setTag(int,
     * Object), the 0x7f package byte meets that method's rule that keys be application resource
     * ids.
     */
    public static final int app_pass_tag = 0x7f060007;
    public static final int app_pass_title = 0x7f0600d4;
    public static final int app_passes = 0x7f0600db;
    public static final int app_saved = 0x7f0600a1;
    public static final int app_used = 0x7f0600a0;
    public static final int arrow = 0x7f06013b;
    public static final int back = 0x7f06009b;
    public static final int back_icon = 0x7f06009c;
    public static final int banner = 0x7f06011d;
    public static final int both = 0x7f06000d;
    public static final int brand_arrow = 0x7f060080;
    /**
     * bt_calibration, bt_charge and bt_pkg_settting take consecutive entries 249, 250 and 251
     * (0xf9 to 0xfb). Renaming any field leaves its number unchanged but breaks every source
     * reference written against the old name.
     */
    public static final int bt_calibration = 0x7f0600f9;
    public static final int bt_charge = 0x7f0600fa;
    public static final int bt_pkg_settting = 0x7f0600fb;
    public static final int bt_skip = 0x7f060018;
    public static final int button = 0x7f060197;
    public static final int buy_button = 0x7f0600c5;
    public static final int cancel = 0x7f0600aa;
    public static final int cb_speedup = 0x7f0600ff;
    public static final int check_box = 0x7f060140;
    /**
     * clamp, mirror and repeat sit at entries 10, 11 and 12. They are followed by both 13,
     * disabled 14, manualOnly 15, the four pull names at 16 to 19, then flip 20, level 21 and
     * rotate 22. Nothing in the values separates these short names from the view-style ids around
     * them.
     */
    public static final int clamp = 0x7f06000a;
    public static final int clear_phone = 0x7f060190;
    public static final int cluster_layout = 0x7f06003d;
    public static final int cluster_name_edit = 0x7f06003e;
    public static final int code = 0x7f060193;
    public static final int confirm_dialog_content = 0x7f0600ab;
    public static final int confirm_dialog_sub_content = 0x7f0600ac;
    public static final int content = 0x7f060118;
    public static final int content_container = 0x7f0600a6;
    public static final int content_divider = 0x7f0600a7;
    /**
     * The debug_ names span entries 52 (debug_version_number, 0x34) to 107 (debug_toast_test,
     * 0x6b). Other names are interleaved among them, such as cluster_layout at 61,
     * cluster_name_edit at 62, turbo_node_name_edit at 63, toggle_online_configuration at 92 and
     * idle_traffic_edit at 101.
     */
    public static final int debug_artificial_latency = 0x7f060040;
    public static final int debug_branch_name = 0x7f060035;
    public static final int debug_clusters_name = 0x7f06003c;
    public static final int debug_cms_server = 0x7f060038;
    public static final int debug_compress_level_list = 0x7f06003a;
    public static final int debug_direct_apps = 0x7f060042;
    public static final int debug_direct_hosts = 0x7f060044;
    public static final int debug_dm_last_upload_time = 0x7f06005d;
    public static final int debug_dm_upload = 0x7f06005e;
    public static final int debug_dm_upload_result = 0x7f060060;
    public static final int debug_dm_write_to_pref = 0x7f06005f;
    public static final int debug_enable_idle_traffic_test = 0x7f060064;
    public static final int debug_enable_turbo_profile = 0x7f060061;
    public static final int debug_force_update_direct_hosts = 0x7f060049;
    public static final int debug_forever_blocked_apps = 0x7f060043;
    /**
     * The idle pair is numbered caption first: debug_idle_usage_kb_caption is 0x47, or 71, and
     * this field is 0x48, or 72.
     */
    public static final int debug_idle_usage_kb = 0x7f060048;
    public static final int debug_idle_usage_kb_caption = 0x7f060047;
    public static final int debug_is_obfuscated = 0x7f060036;
    public static final int debug_log_file_flush = 0x7f060055;
    public static final int debug_log_level = 0x7f060037;
    public static final int debug_loguploader_add_log = 0x7f060050;
    public static final int debug_make_crash = 0x7f060051;
    public static final int debug_memdump_button = 0x7f060041;
    public static final int debug_new_app_installed_notification = 0x7f06004f;
    public static final int debug_new_userid = 0x7f060057;
    public static final int debug_oem_upgrade_des = 0x7f060063;
    public static final int debug_operator_name = 0x7f060059;
    public static final int debug_pass_expired = 0x7f060067;
    public static final int debug_pass_sell = 0x7f060056;
    public static final int debug_progress_bar = 0x7f06005a;
    public static final int debug_reset_active_passes = 0x7f06005b;
    public static final int debug_set_operator = 0x7f060058;
    public static final int debug_show_oem_upgrade_notification = 0x7f06004e;
    public static final int debug_show_upgrade_downloading_notification = 0x7f06004b;
    public static final int debug_show_upgrade_failed_notification = 0x7f06004d;
    public static final int debug_show_upgrade_install_notification = 0x7f06004c;
    public static final int debug_show_upgrade_notification = 0x7f06004a;
    /**
     * The sum pair below follows the same pattern one step lower: debug_sum_usage_kb_caption is 69
     * (0x45) and debug_sum_usage_kb is 70 (0x46).
     */
    public static final int debug_sum_usage_kb = 0x7f060046;
    public static final int debug_sum_usage_kb_caption = 0x7f060045;
    public static final int debug_test_activity = 0x7f060054;
    public static final int debug_toast_test = 0x7f06006b;
    public static final int debug_turbo_down = 0x7f060068;
    public static final int debug_turbo_reset = 0x7f06006a;
    public static final int debug_turbo_up = 0x7f060069;
    public static final int debug_uid = 0x7f060039;
    public static final int debug_use_oem_upgrade_des = 0x7f060062;
    public static final int debug_v6_usercenter = 0x7f060066;
    public static final int debug_version_number = 0x7f060034;
    public static final int debug_video_quality_list = 0x7f06003b;
    public static final int debug_waste_cpu = 0x7f060052;
    public static final int debug_waste_mem = 0x7f060053;
    public static final int detail = 0x7f060138;
    /**
     * The dialog_app_chooser_ fields run from 198 for the title (0xc6) through grid 199, icon 200,
     * name 201 and info 202. The name field is listed after info here but carries the lower
     * number.
     */
    public static final int dialog_app_chooser_grid = 0x7f0600c7;
    public static final int dialog_app_chooser_item_icon = 0x7f0600c8;
    public static final int dialog_app_chooser_item_info = 0x7f0600ca;
    public static final int dialog_app_chooser_item_name = 0x7f0600c9;
    public static final int dialog_app_chooser_title = 0x7f0600c6;
    public static final int dialog_progress = 0x7f0600cf;
    public static final int direct_on_free_network_toggle = 0x7f06002f;
    public static final int disabled = 0x7f06000e;
    public static final int dns_proxy_toggle = 0x7f06002b;
    public static final int donut_progress = 0x7f060105;
    public static final int download_confirm = 0x7f0600cb;
    public static final int download_confirm_again = 0x7f0600cc;
    /**
     * endTimePicker, at 0x8a or 138, belongs to a run from 134 to 139: timePickersContainer 134,
     * drarino_time_span_start 135, startTimePicker 136, drarino_time_span_end 137, this field 138
     * and drarino_verification_layout 139. The members of that run are scattered across the
     * listing despite their consecutive values.
     */
    public static final int endTimePicker = 0x7f06008a;
    public static final int faq = 0x7f06001f;
    public static final int fl_inner = 0x7f060104;
    public static final int flip = 0x7f060014;
    public static final int fragment_root_frame = 0x7f06017f;
    public static final int frame_button = 0x7f0600a8;
    /**
     * frame_sim at 235 opens a run with sp_sim_switcher 236 and operator_info 237. The run
     * continues with frame_pkg_unknown 238, frame_pkg_show 239 and frame_pkg_month 240.
     */
    public static final int frame_pkg_idle = 0x7f0600f5;
    public static final int frame_pkg_month = 0x7f0600f0;
    public static final int frame_pkg_show = 0x7f0600ef;
    public static final int frame_pkg_unknown = 0x7f0600ee;
    public static final int frame_ranking = 0x7f060101;
    public static final int frame_save = 0x7f0600fc;
    public static final int frame_sim = 0x7f0600eb;
    public static final int frg_traffic = 0x7f060103;
    public static final int gridview = 0x7f060002;
    public static final int guide_page_indicator = 0x7f060079;
    public static final int guide_page_view_pager = 0x7f060078;
    public static final int home = 0x7f060136;
    public static final int hour = 0x7f060180;
    public static final int http_dns_toggle = 0x7f06002c;
    public static final int icon = 0x7f0600a5;
    public static final int idle_traffic_edit = 0x7f060065;
    /**
     * imageView1, imageView2 and imageView3 take entries 122, 123 and 124. They sit just after
     * guide_page_view_pager 120 and guide_page_indicator 121, and just before
     * drarino_sms_setting_guide_info at 125.
     */
    public static final int imageView1 = 0x7f06007a;
    public static final int imageView2 = 0x7f06007b;
    public static final int imageView3 = 0x7f06007c;
    public static final int image_detail = 0x7f060139;
    public static final int image_loader_view_tag = 0x7f060006;
    public static final int include_wifi_traffic_layout = 0x7f060030;
    public static final int include_wifi_traffic_toggle = 0x7f060031;
    public static final int indicator = 0x7f06001b;
    public static final int input_field = 0x7f06008d;
    public static final int inquiry_code_arrow = 0x7f060081;
    public static final int iv_advert = 0x7f060017;
    public static final int iv_icon = 0x7f060144;
    public static final int launcher_folder = 0x7f06001e;
    public static final int level = 0x7f060015;
    public static final int linearLayout1 = 0x7f06008c;
    public static final int loading = 0x7f060198;
    public static final int logging_status = 0x7f06008f;
    /**
     * The login names count upward in entry order: login_button 225, my_avatar 226, this field
     * 227, login_guid 228 and logout_button 229.
     */
    public static final int login_and_username = 0x7f0600e3;
    public static final int login_button = 0x7f0600e1;
    public static final int login_guid = 0x7f0600e4;
    public static final int logout_button = 0x7f0600e5;
    public static final int lv_content = 0x7f0600d0;
    public static final int main = 0x7f060019;
    public static final int main_container = 0x7f0600d1;
    public static final int manualOnly = 0x7f06000f;
    /**
     * The menu_action_ fields hold 410 to 416 (0x19a to 0x1a0), and action_share sits directly
     * below them at 409. A Java switch over these ids compiles only while its case labels stay
     * distinct, so giving two of them the same value would break any such switch at build time.
     */
    public static final int menu_action_buy = 0x7f06019b;
    public static final int menu_action_exit = 0x7f0601a0;
    public static final int menu_action_feedback = 0x7f06019c;
    public static final int menu_action_mypass = 0x7f06019a;
    public static final int menu_action_settings = 0x7f06019f;
    public static final int menu_action_share = 0x7f06019e;
    public static final int menu_action_upgrade = 0x7f06019d;
    public static final int menu_container = 0x7f060137;
    public static final int message = 0x7f0600ae;
    public static final int message_textview = 0x7f060117;
    public static final int minute = 0x7f060181;
    public static final int mirror = 0x7f06000b;
    public static final int mobile_network_download = 0x7f06001d;
    public static final int my_avatar = 0x7f0600e2;
    /**
     * Fields with the my_pass prefix do not share one range. my_pass_history is entry 5,
     * my_pass_main_container through my_pass_no_card fill 230 to 234, my_pass_container is 281,
     * and my_pass_content through my_pass_empty_view fill 289 to 294.
     */
    public static final int my_pass_container = 0x7f060119;
    public static final int my_pass_content = 0x7f060121;
    public static final int my_pass_empty_view = 0x7f060126;
    public static final int my_pass_history = 0x7f060005;
    public static final int my_pass_label_title = 0x7f060122;
    public static final int my_pass_label_view_all = 0x7f060123;
    public static final int my_pass_main_container = 0x7f0600e6;
    public static final int my_pass_no_card = 0x7f0600ea;
    public static final int my_pass_reload = 0x7f060125;
    public static final int my_passes_empty = 0x7f0600e8;
    public static final int my_passes_empty_text = 0x7f0600e9;
    public static final int my_passes_list = 0x7f0600e7;
    public static final int my_purchased_passes = 0x7f060124;
    public static final int mypass_action_button = 0x7f0600d6;
    public static final int mypass_app_button = 0x7f0600dd;
    public static final int mypass_install_app_button = 0x7f0600df;
    public static final int mypass_open_app_button = 0x7f0600de;
    public static final int mypass_purchase_button = 0x7f0600dc;
    public static final int mypass_use_immediate_button = 0x7f0600e0;
    public static final int nomore_prompt = 0x7f060142;
    public static final int notification = 0x7f06001c;
    public static final int notifier = 0x7f06013a;
    /**
     * root_fragment_container at 117, notifier_icon at 118 and notifier_text_label at 119 are
     * consecutive. notifier itself is far away at 0x13a, or 314.
     */
    public static final int notifier_icon = 0x7f060076;
    public static final int notifier_text_label = 0x7f060077;
    public static final int ok = 0x7f0600a9;
    public static final int operator_arrow = 0x7f06007f;
    public static final int operator_info = 0x7f0600ed;
    /**
     * These drarino_ fields are listed between operator_info and pager rather than among the other
     * d names. drarino_province_setting_entrance through drarino_sms_inquiry_code hold consecutive
     * entries 108 to 116. The rest sit at 125, 135, 137, 139, 205 and 323.
     */
    public static final int drarino_brand = 0x7f060071;
    public static final int drarino_brand_setting_entrance = 0x7f060070;
    public static final int drarino_dialog_input_box = 0x7f0600cd;
    public static final int drarino_inquiry_code_setting_container = 0x7f060072;
    public static final int drarino_inquiry_code_setting_entrance = 0x7f060073;
    public static final int drarino_operator = 0x7f06006f;
    public static final int drarino_operator_setting_entrance = 0x7f06006e;
    public static final int drarino_popup_menu_list = 0x7f060143;
    public static final int drarino_province = 0x7f06006d;
    public static final int drarino_province_setting_entrance = 0x7f06006c;
    public static final int drarino_sms_inquiry_code = 0x7f060074;
    public static final int drarino_sms_setting_guide_info = 0x7f06007d;
    public static final int drarino_time_span_end = 0x7f060089;
    public static final int drarino_time_span_start = 0x7f060087;
    public static final int drarino_verification_layout = 0x7f06008b;
    /**
     * pager at 26 lies between main at 25 and indicator at 27. It is part of a run that continues
     * with notification 28, mobile_network_download 29, launcher_folder 30, faq 31 and about_us
     * 32.
     */
    public static final int pager = 0x7f06001a;
    public static final int pass_action_btn = 0x7f06011c;
    public static final int pass_app_snapshot_scroll = 0x7f0600b6;
    public static final int pass_apps_desc_container = 0x7f0600bd;
    public static final int pass_apps_desc_layout = 0x7f0600bc;
    /**
     * The pass_ fields fall into separate blocks. pass_current_version through pass_eula occupy
     * 150 to 153, pass_detail_container through pass_price occupy 175 to 195, and pass_status
     * through pass_action_btn occupy 267 to 284. A value and its title can land in different
     * blocks, as with pass_price at 195 and pass_price_title at 270.
     */
    public static final int pass_banner = 0x7f06011a;
    public static final int pass_current_version = 0x7f060096;
    public static final int pass_current_version_detail = 0x7f060097;
    public static final int pass_desc = 0x7f06011b;
    public static final int pass_detail_app_content = 0x7f0600b4;
    public static final int pass_detail_app_desc = 0x7f0600b5;
    public static final int pass_detail_app_images = 0x7f0600b7;
    public static final int pass_detail_container = 0x7f0600af;
    public static final int pass_detail_empty = 0x7f0600b0;
    public static final int pass_detail_group_apps_grid = 0x7f0600bb;
    public static final int pass_detail_product = 0x7f0600b2;
    public static final int pass_detail_product_desc = 0x7f0600bf;
    public static final int pass_detail_product_desc_container = 0x7f0600b3;
    public static final int pass_detail_product_desc_title = 0x7f0600be;
    public static final int pass_eula = 0x7f060099;
    public static final int pass_expand_detail_title = 0x7f0600b8;
    public static final int pass_expand_detail_title_arrow = 0x7f0600ba;
    public static final int pass_expand_detail_title_txt = 0x7f0600b9;
    public static final int pass_expire_date = 0x7f060112;
    public static final int pass_expire_date_title = 0x7f060111;
    public static final int pass_info = 0x7f0600d2;
    public static final int pass_lottery_tips = 0x7f060115;
    public static final int pass_open_app = 0x7f0600c1;
    public static final int pass_operator = 0x7f06010d;
    public static final int pass_operator_title = 0x7f06010c;
    public static final int pass_order_id = 0x7f060114;
    public static final int pass_order_id_title = 0x7f060113;
    public static final int pass_price = 0x7f0600c3;
    public static final int pass_price_title = 0x7f06010e;
    public static final int pass_purchase_date = 0x7f060110;
    public static final int pass_purchase_date_title = 0x7f06010f;
    public static final int pass_qq_group_detail = 0x7f060098;
    public static final int pass_status = 0x7f06010b;
    public static final int pass_store_list = 0x7f06011f;
    public static final int pass_store_main = 0x7f06011e;
    public static final int pass_title = 0x7f0600c2;
    /**
     * password 404, password_visible 405 and reset_pwd 406 belong to a run from phone at 399
     * through loading at 408. That run includes clear_phone 400, sendsms_btn_container 401,
     * sendsms_btn 402, code 403 and button 407.
     */
    public static final int password = 0x7f060194;
    public static final int password_visible = 0x7f060195;
    public static final int pb_idle = 0x7f0600f8;
    public static final int pb_total = 0x7f0600f4;
    public static final int pcap_record_toggle = 0x7f06002d;
    public static final int phone = 0x7f06018f;
    /**
     * The pkg_query_ fields fill 33 to 40, from pkg_query_total_usage_setting at 0x21 to
     * pkg_query_idle_time_duration at 0x28. The toggle and layout names that follow, progress at
     * 41 through sms_query_use_test_server_toggle at 51, carry the run up to debug_version_number
     * at 52.
     */
    public static final int pkg_query_idle_time_duration = 0x7f060028;
    public static final int pkg_query_idle_time_duration_container = 0x7f060027;
    public static final int pkg_query_idle_total_usage_setting = 0x7f060025;
    public static final int pkg_query_idle_used_usage_setting = 0x7f060026;
    public static final int pkg_query_total_usage_setting = 0x7f060021;
    public static final int pkg_query_traffic_idle_container = 0x7f060024;
    public static final int pkg_query_traffic_setting_idle = 0x7f060023;
    public static final int pkg_query_used_usage_setting = 0x7f060022;
    public static final int product_list = 0x7f0600c4;
    public static final int progress = 0x7f060029;
    public static final int progress_spinner = 0x7f060091;
    public static final int province_arrow = 0x7f06007e;
    public static final int pullDownFromTop = 0x7f060010;
    public static final int pullFromEnd = 0x7f060011;
    public static final int pullFromStart = 0x7f060012;
    public static final int pullUpFromBottom = 0x7f060013;
    /**
     * pull_to_refresh_image 297 and pull_to_refresh_progress 298 are followed by
     * pull_to_refresh_text 299 and pull_to_refresh_sub_text 300. sub_text is listed before text
     * yet numbered after it.
     */
    public static final int pull_to_refresh_image = 0x7f060129;
    public static final int pull_to_refresh_progress = 0x7f06012a;
    public static final int pull_to_refresh_sub_text = 0x7f06012c;
    public static final int pull_to_refresh_text = 0x7f06012b;
    public static final int purchase_history_empty = 0x7f060109;
    public static final int purchase_history_empty_textview = 0x7f06010a;
    public static final int purchase_history_list = 0x7f060108;
    public static final int purchase_history_root = 0x7f060107;
    public static final int repeat = 0x7f06000c;
    public static final int reset_pwd = 0x7f060196;
    public static final int root = 0x7f06009a;
    public static final int root_fragment_container = 0x7f060075;
    public static final int root_layout = 0x7f060116;
    public static final int rotate = 0x7f060016;
    public static final int scroll = 0x7f0600b1;
    public static final int scrollview = 0x7f060004;
    /**
     * sell_input_phone, at 0x14d or 333, has no v5_ prefix but falls inside the v5_sell_ range of
     * 326 to 382, between v5_sell_faq 332 and v5_sell_operator 334.
     */
    public static final int sell_input_phone = 0x7f06014d;
    public static final int sendsms_btn = 0x7f060192;
    public static final int sendsms_btn_container = 0x7f060191;
    public static final int sms_query_use_test_server_toggle = 0x7f060033;
    public static final int sp_sim_switcher = 0x7f0600ec;
    public static final int spdy_mode_toggle = 0x7f06002e;
    public static final int startTimePicker = 0x7f060088;
    public static final int status_failed_icon = 0x7f060090;
    public static final int status_message = 0x7f060092;
    public static final int store_label = 0x7f060120;
    public static final int submit_button = 0x7f06008e;
    public static final int switch_server_layout = 0x7f060032;
    /**
     * tag_key_slot_id is entry zero, yet its full value 0x7f060000 is nonzero because the package
     * and type bytes are set. So it can never be mistaken for an int that was left at 0.
     */
    public static final int tag_key_content_view = 0x7f060001;
    public static final int tag_key_slot_id = 0x7f060000;
    public static final int text = 0x7f06002a;
    public static final int text_content = 0x7f060127;
    public static final int text_menu = 0x7f06009e;
    public static final int timePickersContainer = 0x7f060086;
    public static final int tips = 0x7f060106;
    public static final int title = 0x7f06009d;
    public static final int title_container = 0x7f0600c0;
    public static final int toggle = 0x7f060128;
    public static final int toggle_online_configuration = 0x7f06005c;
    public static final int turbo_node_name_edit = 0x7f06003f;
    public static final int tv_access = 0x7f0600fd;
    public static final int tv_hint = 0x7f0600fe;
    public static final int tv_name = 0x7f0600ce;
    public static final int tv_ranking = 0x7f060102;
    /**
     * tv_tag_total_pkg at 241 opens a run with tv_remain 242, tv_total 243 and pb_total 244. It
     * continues with frame_pkg_idle 245, tv_remain_idle 246, tv_total_idle 247 and pb_idle 248,
     * ending just before bt_calibration at 249.
     */
    public static final int tv_remain = 0x7f0600f2;
    public static final int tv_remain_idle = 0x7f0600f6;
    public static final int tv_saving_account = 0x7f060100;
    public static final int tv_tag_total_pkg = 0x7f0600f1;
    public static final int tv_title = 0x7f060145;
    public static final int tv_total = 0x7f0600f3;
    public static final int tv_total_idle = 0x7f0600f7;
    public static final int umeng_update_content = 0x7f0600ad;
    /**
     * The v2_ fields fill entries 301 to 309, starting with v2_vpn_not_supported_keep_ipv6_on at
     * 0x12d and ending with v2_pass_activation_error_button at 0x135. They follow
     * pull_to_refresh_sub_text at 300 directly.
     */
    public static final int v2_label_function = 0x7f06012f;
    public static final int v2_pass_activation_error_button = 0x7f060135;
    public static final int v2_pass_activation_error_message = 0x7f060134;
    public static final int v2_vpn_approval_button = 0x7f060132;
    public static final int v2_vpn_approval_line1 = 0x7f060130;
    public static final int v2_vpn_cancel_button = 0x7f060131;
    public static final int v2_vpn_not_supported_goto_settings = 0x7f06012e;
    public static final int v2_vpn_not_supported_keep_ipv6_on = 0x7f06012d;
    public static final int v2_vpn_not_supported_line1 = 0x7f060133;
    /**
     * Apart from the two v5_sell_tag_ fields at 8 and 9, every v5_ id here lies in 326 to 382.
     * Within that range, v5_sale_fragment_container is 363 and v5_main_fragment is 364.
     */
    public static final int v5_main_fragment = 0x7f06016c;
    public static final int v5_sale_fragment_container = 0x7f06016b;
    public static final int v5_sell_activity_container = 0x7f060165;
    public static final int v5_sell_auto_fill_action = 0x7f060174;
    public static final int v5_sell_auto_fill_descritpion = 0x7f060173;
    public static final int v5_sell_auto_fill_name = 0x7f060171;
    public static final int v5_sell_auto_fill_phone = 0x7f060170;
    public static final int v5_sell_confrim = 0x7f060149;
    public static final int v5_sell_container = 0x7f060169;
    public static final int v5_sell_containter = 0x7f060172;
    public static final int v5_sell_content = 0x7f06014b;
    public static final int v5_sell_dialog_content = 0x7f060148;
    public static final int v5_sell_failed_container = 0x7f060155;
    public static final int v5_sell_faq = 0x7f06014c;
    public static final int v5_sell_item_activity_title = 0x7f06017e;
    public static final int v5_sell_item_amount = 0x7f060179;
    public static final int v5_sell_item_date = 0x7f06017c;
    public static final int v5_sell_item_payment = 0x7f06017b;
    public static final int v5_sell_item_phone = 0x7f06017a;
    public static final int v5_sell_item_status = 0x7f06017d;
    public static final int v5_sell_item_title = 0x7f060178;
    public static final int v5_sell_listview = 0x7f060146;
    public static final int v5_sell_loading = 0x7f060153;
    public static final int v5_sell_loading_container = 0x7f060152;
    public static final int v5_sell_loading_img = 0x7f06014a;
    public static final int v5_sell_loading_txt = 0x7f060154;
    public static final int v5_sell_no_content = 0x7f06016a;
    public static final int v5_sell_operator = 0x7f06014e;
    public static final int v5_sell_pay_act_content = 0x7f060167;
    public static final int v5_sell_pay_act_title = 0x7f060166;
    public static final int v5_sell_pay_activity_title = 0x7f060164;
    public static final int v5_sell_pay_methond = 0x7f060162;
    public static final int v5_sell_pay_operator = 0x7f060160;
    public static final int v5_sell_pay_order_description = 0x7f060161;
    public static final int v5_sell_pay_order_discount_price = 0x7f06015e;
    public static final int v5_sell_pay_order_info = 0x7f06015a;
    public static final int v5_sell_pay_order_original_price = 0x7f06015d;
    public static final int v5_sell_pay_order_package = 0x7f06015c;
    public static final int v5_sell_pay_phone = 0x7f06015f;
    public static final int v5_sell_pay_successed = 0x7f060159;
    public static final int v5_sell_pay_successed_container = 0x7f060158;
    public static final int v5_sell_payment_arrow = 0x7f06016f;
    public static final int v5_sell_payment_list = 0x7f060163;
    public static final int v5_sell_payment_logo = 0x7f06016d;
    public static final int v5_sell_payment_name = 0x7f06016e;
    public static final int v5_sell_phone = 0x7f060147;
    public static final int v5_sell_product_activity = 0x7f060151;
    public static final int v5_sell_product_discount_price = 0x7f060176;
    public static final int v5_sell_product_grid = 0x7f060150;
    public static final int v5_sell_product_info = 0x7f06015b;
    public static final int v5_sell_product_original_price = 0x7f060177;
    public static final int v5_sell_product_package_name = 0x7f060175;
    public static final int v5_sell_record_list = 0x7f060168;
    public static final int v5_sell_request_des = 0x7f060156;
    public static final int v5_sell_step_view = 0x7f06014f;
    public static final int v5_sell_tag_clear_history_view = 0x7f060008;
    public static final int v5_sell_tag_display_history_view = 0x7f060009;
    public static final int v5_sell_try_again = 0x7f060157;
    /**
     * The v6_ fields fill 386 (v6_pass_sell_success) to 398 (v6_pass_sell_activity_rlt_body).
     * fragment_root_frame 383, hour 384 and minute 385 sit between them and the last v5_ entry at
     * 382, and phone follows at 399.
     */
    public static final int v6_pass_sell_activity_container = 0x7f06018b;
    public static final int v6_pass_sell_activity_rlt_body = 0x7f06018e;
    public static final int v6_pass_sell_activity_rlt_title = 0x7f06018d;
    public static final int v6_pass_sell_activity_title = 0x7f06018c;
    public static final int v6_pass_sell_pass = 0x7f060184;
    public static final int v6_pass_sell_pass_desc = 0x7f060186;
    public static final int v6_pass_sell_pass_desc_detail = 0x7f060187;
    public static final int v6_pass_sell_pass_price = 0x7f060185;
    public static final int v6_pass_sell_pay_method = 0x7f060189;
    public static final int v6_pass_sell_pay_method_container = 0x7f060188;
    public static final int v6_pass_sell_pay_method_list = 0x7f06018a;
    public static final int v6_pass_sell_success = 0x7f060182;
    public static final int v6_pass_sell_success_info = 0x7f060183;
    /**
     * verification_tips at 147 and verification_input at 148 lead straight into about_app_name 149
     * and pass_current_version 150.
     */
    public static final int verification_input = 0x7f060094;
    public static final int verification_tips = 0x7f060093;
    public static final int webview = 0x7f060003;
}
