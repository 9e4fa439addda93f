/*
 * Maps string resource names to the int identifiers Android uses to look those strings up. Every
 * field is a public static final int set from a literal, so the class holds no state and has no
 * methods. Callers pass a field to Resources.getString, Context.getString or a setter such as
 * TextView.setText(int), and get back the text for the current locale. Because the fields are
 * compile-time constants, javac copies their values into every class that reads them, so a change
 * to a value here reaches those callers only when they are recompiled as well.
 */
package www.yiba.com.wifimap;

/**
 * Final, with only static members and a private constructor, so it can be neither subclassed nor
 * instantiated from outside and serves purely as a namespace of constants. The order of the fields
 * has no effect on lookups, which go by value alone.
 */
public final class R$string {
  /**
   * Each value identifies exactly one entry, and all values in this class are distinct; if two
   * fields shared a value, both names would resolve to the same text. For example, and is
   * 2131623963 and app_name is 2131623964, one apart, yet each resolves to its own string.
   */
  public static final int and = 2131623963;

  /**
   * Holding this int is not the same as holding the text. Reading app_name yields 2131623964, and
   * the string itself appears only after a lookup such as getString(R$string.app_name). Passing
   * the field to String.valueOf or to string concatenation prints the number instead of the text.
   */
  public static final int app_name = 2131623964;

  /**
   * continue_play, continue_play_privacy and continue_privacy hold the consecutive values
   * 2131624006 to 2131624008. Each is still looked up on its own by value.
   */
  public static final int continue_play = 2131624006;

  public static final int continue_play_privacy = 2131624007;

  public static final int continue_privacy = 2131624008;

  /**
   * firebase_database_url, like google_api_key, google_app_id and project_id, holds only the id of
   * a configuration string. The value itself lives in the resource table and is read through
   * getString, so changing that value needs no change to this class.
   */
  public static final int firebase_database_url = 2131624010;

  public static final int gcm_defaultSenderId = 2131624011;

  /**
   * Reading google_api_key gives back only the integer 2131624013, never the key text. Getting the
   * key requires a Resources or Context lookup.
   */
  public static final int google_api_key = 2131624013;

  public static final int google_app_id = 2131624014;

  public static final int google_crash_reporting_api_key = 2131624015;

  public static final int google_storage_bucket = 2131624016;

  /**
   * Values rise with the names in sorted order, not with declaration order.
   * go_to_turn_on_permission is declared after google_storage_bucket, yet its 2131624012 falls
   * between gcm_defaultSenderId at 2131624011 and google_api_key at 2131624013, because '_' sorts
   * before 'o'.
   */
  public static final int go_to_turn_on_permission = 2131624012;

  public static final int please_select_phase2 = 2131624018;

  public static final int privacy1 = 2131624019;

  public static final int privacy2 = 2131624020;

  public static final int privacy_activity_title = 2131624021;

  public static final int privacy_poilcy = 2131624022;

  public static final int privacy_tip = 2131624023;

  /**
   * s1 through s7 take seven consecutive values, 2131624025 to 2131624031. Referring to each by
   * its field name does not depend on that run; computing one from s1 plus an offset would.
   */
  public static final int s1 = 2131624025;

  public static final int s2 = 2131624026;

  public static final int s3 = 2131624027;

  public static final int s4 = 2131624028;

  public static final int s5 = 2131624029;

  public static final int s6 = 2131624030;

  public static final int s7 = 2131624031;

  public static final int tip_map_enlarge = 2131624034;

  public static final int tip_no_location_permission = 2131624035;

  public static final int tip_no_location_service = 2131624036;

  public static final int weshare_name = 2131624038;

  /**
   * The 164 fields whose names start with yiba_ fill the unbroken range 2131624041 to 2131624204,
   * one value per field, in the same sorted order as their names.
   */
  public static final int yiba_ad = 2131624041;

  public static final int yiba_ad_download = 2131624042;

  public static final int yiba_ad_fullscreen_connect_info = 2131624043;

  public static final int yiba_ad_fullscreen_title = 2131624044;

  public static final int yiba_ad_fullscreen_top_title = 2131624045;

  public static final int yiba_ad_fullscreen_tv_rate = 2131624046;

  public static final int yiba_ad_reload = 2131624047;

  public static final int yiba_apr_safe = 2131624048;

  public static final int yiba_cancel = 2131624049;

  public static final int yiba_chat = 2131624050;

  public static final int yiba_click_get_free_wifi = 2131624051;

  public static final int yiba_connect = 2131624052;

  public static final int yiba_detect = 2131624053;

  public static final int yiba_detecting = 2131624054;

  public static final int yiba_device = 2131624055;

  public static final int yiba_device_count = 2131624056;

  public static final int yiba_dialog_share_message = 2131624057;

  public static final int yiba_dialog_share_tip_message = 2131624058;

  public static final int yiba_dns_safe = 2131624059;

  public static final int yiba_free_getpassword_fail = 2131624060;

  public static final int yiba_freewifi_changewifi = 2131624061;

  public static final int yiba_freewifi_connect_dialog_tip = 2131624062;

  public static final int yiba_freewifi_connect_fail_unknow_tip = 2131624063;

  public static final int yiba_freewifi_connect_getpw = 2131624064;

  public static final int yiba_freewifi_connect_init = 2131624065;

  public static final int yiba_freewifi_connect_notfind_tip = 2131624066;

  public static final int yiba_freewifi_connect_password_wrong_tip = 2131624067;

  public static final int yiba_freewifi_connecting = 2131624068;

  public static final int yiba_freewifi_enterpassword = 2131624069;

  public static final int yiba_freewifi_getpassword_fail_tip = 2131624070;

  public static final int yiba_freewifi_watermark_tip = 2131624071;

  public static final int yiba_gift_ad_reload = 2131624072;

  public static final int yiba_go = 2131624073;

  public static final int yiba_guide_available_wifi = 2131624074;

  public static final int yiba_guide_available_wifi_1km = 2131624075;

  public static final int yiba_guide_location_skip = 2131624076;

  public static final int yiba_guide_nodata = 2131624077;

  public static final int yiba_guide_search_wifi = 2131624078;

  public static final int yiba_install = 2131624079;

  public static final int yiba_item_map_location = 2131624080;

  public static final int yiba_list_item_map_nearby_wifi = 2131624081;

  public static final int yiba_list_item_map_nearby_wifi_count = 2131624082;

  public static final int yiba_listview_head_available = 2131624083;

  public static final int yiba_listview_head_other = 2131624084;

  public static final int yiba_loading = 2131624085;

  public static final int yiba_local_home = 2131624086;

  public static final int yiba_local_setting = 2131624087;

  public static final int yiba_local_signal = 2131624088;

  public static final int yiba_locate_failed = 2131624089;

  public static final int yiba_map_no_google_service = 2131624090;

  public static final int yiba_map_no_gps_permission = 2131624091;

  /**
   * yiba_map_refreshed_status is 2131624092 and follows yiba_map_no_gps_permission at 2131624091,
   * matching the order of the names.
   */
  public static final int yiba_map_refreshed_status = 2131624092;

  public static final int yiba_music = 2131624093;

  public static final int yiba_mutil_language = 2131624094;

  public static final int yiba_my_device = 2131624095;

  public static final int yiba_mywifi_retry = 2131624096;

  public static final int yiba_network = 2131624097;

  public static final int yiba_no_need_pwd_authentication = 2131624098;

  public static final int yiba_no_open_wifi = 2131624099;

  public static final int yiba_notification_content = 2131624100;

  public static final int yiba_notification_free_wifi_tip = 2131624101;

  public static final int yiba_notification_open_wifi_tip = 2131624102;

  public static final int yiba_novel = 2131624103;

  public static final int yiba_online_device = 2131624104;

  public static final int yiba_online_devices = 2131624105;

  public static final int yiba_open_gps = 2131624106;

  public static final int yiba_open_wifi_tv = 2131624107;

  public static final int yiba_open_wifi_verify = 2131624108;

  public static final int yiba_openwifi_check = 2131624109;

  public static final int yiba_password_imput_hint = 2131624110;

  public static final int yiba_privacy_activity_title = 2131624111;

  public static final int yiba_rate_dec = 2131624112;

  public static final int yiba_redpoint_text = 2131624113;

  public static final int yiba_redpoint_title = 2131624114;

  public static final int yiba_request_free_wifi_tip = 2131624115;

  public static final int yiba_request_free_wifi_toast = 2131624116;

  public static final int yiba_safe = 2131624117;

  public static final int yiba_safe_dec = 2131624118;

  public static final int yiba_safe_level_risk = 2131624119;

  public static final int yiba_safe_level_safe = 2131624120;

  public static final int yiba_safe_level_unsafe = 2131624121;

  public static final int yiba_save = 2131624122;

  public static final int yiba_setting_clear = 2131624123;

  public static final int yiba_setting_clear_other = 2131624124;

  public static final int yiba_setting_clear_tips = 2131624125;

  public static final int yiba_settings = 2131624126;

  public static final int yiba_share_cancel_share = 2131624127;

  public static final int yiba_share_cancel_success = 2131624128;

  public static final int yiba_share_cancel_unable = 2131624129;

  public static final int yiba_share_checkbox_tip = 2131624130;

  public static final int yiba_share_to = 2131624131;

  public static final int yiba_solo_ad_provider = 2131624132;

  public static final int yiba_speed = 2131624133;

  public static final int yiba_ssl_safe = 2131624134;

  public static final int yiba_start_bt = 2131624135;

  public static final int yiba_start_setting = 2131624136;

  public static final int yiba_sure = 2131624137;

  public static final int yiba_test_finished = 2131624138;

  public static final int yiba_test_result = 2131624139;

  public static final int yiba_tip_are_you_sure_quit = 2131624140;

  public static final int yiba_tip_detect_failed_wifi_closed = 2131624141;

  public static final int yiba_tip_detect_failed_wifi_disconnect = 2131624142;

  public static final int yiba_tip_message = 2131624143;

  public static final int yiba_tip_turn_on_wifi = 2131624144;

  public static final int yiba_tip_wifi_disconnect = 2131624145;

  public static final int yiba_unknown = 2131624146;

  public static final int yiba_unknown_device = 2131624147;

  public static final int yiba_unshare_to = 2131624148;

  public static final int yiba_version_update_content = 2131624149;

  public static final int yiba_version_update_title = 2131624150;

  public static final int yiba_video = 2131624151;

  /**
   * Java field names are case-sensitive, so callers must write yiba_web_Authentication with its
   * capital letter. Its value, 2131624152, sits between yiba_video and yiba_web_page_loading
   * because uppercase letters sort before lowercase ones.
   */
  public static final int yiba_web_Authentication = 2131624152;

  public static final int yiba_web_page_loading = 2131624153;

  public static final int yiba_web_page_no_found = 2131624154;

  public static final int yiba_web_page_retry = 2131624155;

  public static final int yiba_wifi_android_m_tips = 2131624156;

  public static final int yiba_wifi_connect_info = 2131624157;

  public static final int yiba_wifi_default_title_str = 2131624158;

  public static final int yiba_wifi_describe_free = 2131624159;

  public static final int yiba_wifi_describe_mine = 2131624160;

  public static final int yiba_wifi_describe_open = 2131624161;

  public static final int yiba_wifi_describe_other = 2131624162;

  public static final int yiba_wifi_detect = 2131624163;

  public static final int yiba_wifi_free_wifi_tips = 2131624164;

  public static final int yiba_wifi_gps = 2131624165;

  public static final int yiba_wifi_ignore_net = 2131624166;

  public static final int yiba_wifi_item_noconnect_mes = 2131624167;

  public static final int yiba_wifi_launcher_tips = 2131624168;

  public static final int yiba_wifi_list_empty = 2131624169;

  public static final int yiba_wifi_location_open = 2131624170;

  public static final int yiba_wifi_location_tip = 2131624171;

  public static final int yiba_wifi_location_turn_on = 2131624172;

  public static final int yiba_wifi_manager = 2131624173;

  public static final int yiba_wifi_network_unavailable = 2131624174;

  public static final int yiba_wifi_no_sim_card = 2131624175;

  public static final int yiba_wifi_nowifi_tip = 2131624176;

  public static final int yiba_wifi_safe_detect = 2131624177;

  public static final int yiba_wifi_sdk_name = 2131624178;

  public static final int yiba_wifi_setting = 2131624179;

  public static final int yiba_wifi_share = 2131624180;

  public static final int yiba_wifi_share_empty_pull_to_refresh = 2131624181;

  public static final int yiba_wifi_share_empty_sorry = 2131624182;

  public static final int yiba_wifi_share_text = 2131624183;

  public static final int yiba_wifi_share_tips = 2131624184;

  public static final int yiba_wifi_shared_success = 2131624185;

  public static final int yiba_wifi_speed_detect = 2131624186;

  public static final int yiba_wifi_string_not_now = 2131624187;

  public static final int yiba_wifi_string_ok = 2131624188;

  public static final int yiba_wifi_tab_name = 2131624189;

  public static final int yiba_wifi_token = 2131624190;

  public static final int yiba_wifi_turn_on_mobile_data = 2131624191;

  public static final int yiba_wifi_unshare_failed = 2131624192;

  public static final int yiba_wifi_unshare_password_error = 2131624193;

  public static final int yiba_wifi_unshare_timeout = 2131624194;

  public static final int yiba_wifi_verify = 2131624195;

  public static final int yiba_wifi_wrong_account_or_pwd = 2131624196;

  public static final int yiba_wifi_wrong_passwd = 2131624197;

  public static final int yiba_wifilist_connect_error = 2131624198;

  public static final int yiba_wifilist_connect_ok = 2131624199;

  public static final int yiba_wifilist_connecting = 2131624200;

  public static final int yiba_wifilist_need_verify = 2131624201;

  /**
   * yiba_wiif_turn_on_mobile_data and yiba_wifi_turn_on_mobile_data are separate constants,
   * 2131624202 and 2131624191. The two names resolve to two distinct entries, so editing one
   * string leaves the other unchanged.
   */
  public static final int yiba_wiif_turn_on_mobile_data = 2131624202;

  /**
   * yiba_zero_speed_tip2, at 2131624204, is the highest value in the class. The lowest,
   * 2131623936, belongs to abc_action_bar_home_description just below.
   */
  public static final int yiba_zero_speed_tip1 = 2131624203;

  public static final int yiba_zero_speed_tip2 = 2131624204;

  /**
   * The 27 abc_ fields span 2131623936 to 2131623962. They are declared after the app's own names
   * but hold the lowest values in the class, which again shows that only the value, not the
   * position, identifies an entry.
   */
  public static final int abc_action_bar_home_description = 2131623936;

  public static final int abc_action_bar_up_description = 2131623937;

  public static final int abc_action_menu_overflow_description = 2131623938;

  public static final int abc_action_mode_done = 2131623939;

  public static final int abc_activity_chooser_view_see_all = 2131623940;

  public static final int abc_activitychooserview_choose_application = 2131623941;

  public static final int abc_capital_off = 2131623942;

  public static final int abc_capital_on = 2131623943;

  public static final int abc_menu_alt_shortcut_label = 2131623944;

  public static final int abc_menu_ctrl_shortcut_label = 2131623945;

  public static final int abc_menu_delete_shortcut_label = 2131623946;

  public static final int abc_menu_enter_shortcut_label = 2131623947;

  public static final int abc_menu_function_shortcut_label = 2131623948;

  public static final int abc_menu_meta_shortcut_label = 2131623949;

  public static final int abc_menu_shift_shortcut_label = 2131623950;

  public static final int abc_menu_space_shortcut_label = 2131623951;

  public static final int abc_menu_sym_shortcut_label = 2131623952;

  public static final int abc_prepend_shortcut_label = 2131623953;

  public static final int abc_search_hint = 2131623954;

  public static final int abc_searchview_description_clear = 2131623955;

  public static final int abc_searchview_description_query = 2131623956;

  public static final int abc_searchview_description_search = 2131623957;

  public static final int abc_searchview_description_submit = 2131623958;

  public static final int abc_searchview_description_voice = 2131623959;

  public static final int abc_shareactionprovider_share_with = 2131623960;

  public static final int abc_shareactionprovider_share_with_application = 2131623961;

  public static final int abc_toolbar_collapse_description = 2131623962;

  /**
   * search_menu_title and status_bar_notification_info_overflow hold 2131624032 and 2131624033.
   * These values fall inside the run of the app's own tip_ names, not beside the abc_ group they
   * are declared with.
   */
  public static final int search_menu_title = 2131624032;

  public static final int status_bar_notification_info_overflow = 2131624033;

  /**
   * The 18 common_ fields fill the unbroken run 2131623988 to 2131624005. That run ends just
   * before continue_play at 2131624006.
   */
  public static final int common_google_play_services_enable_button = 2131623988;

  public static final int common_google_play_services_enable_text = 2131623989;

  public static final int common_google_play_services_enable_title = 2131623990;

  public static final int common_google_play_services_install_button = 2131623991;

  public static final int common_google_play_services_install_text = 2131623992;

  public static final int common_google_play_services_install_title = 2131623993;

  public static final int common_google_play_services_notification_channel_name = 2131623994;

  public static final int common_google_play_services_notification_ticker = 2131623995;

  public static final int common_google_play_services_unknown_issue = 2131623996;

  public static final int common_google_play_services_unsupported_text = 2131623997;

  public static final int common_google_play_services_update_button = 2131623998;

  public static final int common_google_play_services_update_text = 2131623999;

  public static final int common_google_play_services_update_title = 2131624000;

  public static final int common_google_play_services_updating_text = 2131624001;

  public static final int common_google_play_services_wear_update_text = 2131624002;

  public static final int common_open_on_phone = 2131624003;

  public static final int common_signin_button_text = 2131624004;

  public static final int common_signin_button_text_long = 2131624005;

  /**
   * The 23 com_facebook_ fields take 2131623965 to 2131623987, directly after app_name and
   * directly before common_google_play_services_enable_button.
   */
  public static final int com_facebook_device_auth_instructions = 2131623965;

  public static final int com_facebook_image_download_unknown_error = 2131623966;

  public static final int com_facebook_internet_permission_error_message = 2131623967;

  public static final int com_facebook_internet_permission_error_title = 2131623968;

  public static final int com_facebook_like_button_liked = 2131623969;

  public static final int com_facebook_like_button_not_liked = 2131623970;

  public static final int com_facebook_loading = 2131623971;

  public static final int com_facebook_loginview_cancel_action = 2131623972;

  public static final int com_facebook_loginview_log_in_button = 2131623973;

  public static final int com_facebook_loginview_log_in_button_continue = 2131623974;

  public static final int com_facebook_loginview_log_in_button_long = 2131623975;

  public static final int com_facebook_loginview_log_out_action = 2131623976;

  public static final int com_facebook_loginview_log_out_button = 2131623977;

  public static final int com_facebook_loginview_logged_in_as = 2131623978;

  public static final int com_facebook_loginview_logged_in_using_facebook = 2131623979;

  public static final int com_facebook_send_button_text = 2131623980;

  public static final int com_facebook_share_button_text = 2131623981;

  public static final int com_facebook_smart_device_instructions = 2131623982;

  public static final int com_facebook_smart_device_instructions_or = 2131623983;

  public static final int com_facebook_smart_login_confirmation_cancel = 2131623984;

  public static final int com_facebook_smart_login_confirmation_continue_as = 2131623985;

  public static final int com_facebook_smart_login_confirmation_title = 2131623986;

  public static final int com_facebook_tooltip_default = 2131623987;

  /**
   * messenger_send_button_text is 2131624017, which lands numerically between
   * google_storage_bucket and please_select_phase2 even though it is declared here among the later
   * groups.
   */
  public static final int messenger_send_button_text = 2131624017;

  public static final int user_items_title = 2131624037;

  /**
   * wifi_eap_identity and wifi_eap_method hold 2131624039 and 2131624040, directly before yiba_ad
   * at 2131624041.
   */
  public static final int wifi_eap_identity = 2131624039;

  public static final int wifi_eap_method = 2131624040;

  /**
   * default_web_client_id at 2131624009 and project_id at 2131624024 are declared last but fall in
   * the middle of the numeric range. Moving their declarations would not change their values.
   */
  public static final int default_web_client_id = 2131624009;

  public static final int project_id = 2131624024;

  /**
   * Private so that no instance can be created; every use goes through the static fields.
   */
  private R$string() {}
}
