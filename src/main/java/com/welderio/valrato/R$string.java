/*
 * Maps each named text entry of the app to a fixed int ID that Android code hands to calls such as
 * Context.getString or Resources.getString, which return the text for the device's current
 * configuration. The class holds no text, no methods and no mutable state: it is a table of 643
 * public static final int values running upward by one, from 2131689472 for Close to 2131690114
 * for woman. Because each field is a compile-time constant, the Java compiler copies its number
 * into every class that reads it. Editing a value here therefore does not reach classes compiled
 * earlier, and every number has to agree with the packaged resource table the platform looks it up
 * in.
 */
package com.welderio.valrato;

/**
 * Being final, the class cannot be subclassed, and since every member is static, callers read the
 * IDs through the class name without making an instance. Each field is a constant expression, so
 * it can serve as a case label in a switch over an ID, for example to branch on which text a view
 * was given.
 */
public final class R$string
{
	/**
	 * The lowest ID in the table, and the base from which the offsets in the comments below are
	 * counted. Field names are case-sensitive, so Close is a separate entry from button_close
	 * (2131689553) and dialog_close (2131689618), and each of the three resolves to its own text.
	 */
	public final static int Close = 2131689472;
	/**
	 * The abc_ entries here through abc_toolbar_collapse_description take the contiguous span
	 * 2131689473 to 2131689511, which is 39 IDs. Their names are used exactly as they stand and
	 * are not expanded here.
	 */
	public final static int abc_action_bar_home_description = 2131689473;
	public final static int abc_action_bar_up_description = 2131689474;
	public final static int abc_action_menu_overflow_description = 2131689475;
	public final static int abc_action_mode_done = 2131689476;
	public final static int abc_activity_chooser_view_see_all = 2131689477;
	public final static int abc_activitychooserview_choose_application = 2131689478;
	public final static int abc_capital_off = 2131689479;
	public final static int abc_capital_on = 2131689480;
	/**
	 * The twelve font-family entries take 2131689481 through 2131689492. Each ID stands for a
	 * string, not a font object, so whatever reads one gets back only text.
	 */
	public final static int abc_font_family_body_1_material = 2131689481;
	public final static int abc_font_family_body_2_material = 2131689482;
	public final static int abc_font_family_button_material = 2131689483;
	public final static int abc_font_family_caption_material = 2131689484;
	public final static int abc_font_family_display_1_material = 2131689485;
	public final static int abc_font_family_display_2_material = 2131689486;
	public final static int abc_font_family_display_3_material = 2131689487;
	public final static int abc_font_family_display_4_material = 2131689488;
	public final static int abc_font_family_headline_material = 2131689489;
	public final static int abc_font_family_menu_material = 2131689490;
	public final static int abc_font_family_subhead_material = 2131689491;
	public final static int abc_font_family_title_material = 2131689492;
	/**
	 * The ten shortcut-label entries, from alt down to abc_prepend_shortcut_label, take 2131689493
	 * through 2131689502. They are looked up one by one, so adding a key name means adding a
	 * separate entry rather than extending a list.
	 */
	public final static int abc_menu_alt_shortcut_label = 2131689493;
	public final static int abc_menu_ctrl_shortcut_label = 2131689494;
	public final static int abc_menu_delete_shortcut_label = 2131689495;
	public final static int abc_menu_enter_shortcut_label = 2131689496;
	public final static int abc_menu_function_shortcut_label = 2131689497;
	public final static int abc_menu_meta_shortcut_label = 2131689498;
	public final static int abc_menu_shift_shortcut_label = 2131689499;
	public final static int abc_menu_space_shortcut_label = 2131689500;
	public final static int abc_menu_sym_shortcut_label = 2131689501;
	public final static int abc_prepend_shortcut_label = 2131689502;
	public final static int abc_search_hint = 2131689503;
	public final static int abc_searchview_description_clear = 2131689504;
	public final static int abc_searchview_description_query = 2131689505;
	public final static int abc_searchview_description_search = 2131689506;
	public final static int abc_searchview_description_submit = 2131689507;
	public final static int abc_searchview_description_voice = 2131689508;
	public final static int abc_shareactionprovider_share_with = 2131689509;
	public final static int abc_shareactionprovider_share_with_application = 2131689510;
	public final static int abc_toolbar_collapse_description = 2131689511;
	/**
	 * A worked offset: add is 2131689512, which is 2131689472 plus 40, so it sits 40 places after
	 * Close. It is the first entry after the abc_ span, whose last value is 2131689511.
	 */
	public final static int add = 2131689512;
	public final static int app_name = 2131689513;
	public final static int app_update = 2131689514;
	public final static int appbar_scrolling_view_behavior = 2131689515;
	public final static int apply = 2131689516;
	public final static int apply_image_cut = 2131689517;
	public final static int apply_webtoon = 2131689518;
	/**
	 * The eight backup entries take 2131689519 through 2131689526. The restore entries further
	 * down start at 2131689997, so a backup ID and its restore counterpart are not a fixed
	 * distance apart, and one cannot be computed from the other.
	 */
	public final static int backup = 2131689519;
	public final static int backup_explain = 2131689520;
	public final static int backup_file = 2131689521;
	public final static int backup_file_not_exist = 2131689522;
	public final static int backup_item = 2131689523;
	public final static int backup_recent_and_bookmark = 2131689524;
	public final static int backup_saved = 2131689525;
	public final static int backup_setting = 2131689526;
	public final static int birth_year = 2131689527;
	public final static int board_item_add_title = 2131689528;
	public final static int board_item_update_title = 2131689529;
	public final static int book_cover = 2131689530;
	public final static int book_cover_46 = 2131689531;
	public final static int book_title = 2131689532;
	public final static int bookmark = 2131689533;
	public final static int bookmark_last_page = 2131689534;
	public final static int bookmark_over_count = 2131689535;
	public final static int bottom_sheet_behavior = 2131689536;
	public final static int brightness = 2131689537;
	/**
	 * The fourteen bt_ entries run from 2131689538 to 2131689551. The send-side and receive-side
	 * message pairs sit next to each other by name, so bt_recv_fail_message is 2131689540 and
	 * bt_send_fail_message is 2131689543.
	 */
	public final static int bt_device_name = 2131689538;
	public final static int bt_exit_question_message = 2131689539;
	public final static int bt_recv_fail_message = 2131689540;
	public final static int bt_recv_success_message = 2131689541;
	public final static int bt_send_error_include_directory = 2131689542;
	public final static int bt_send_fail_message = 2131689543;
	public final static int bt_send_success_message = 2131689544;
	public final static int bt_text_connect_waiting = 2131689545;
	public final static int bt_text_reapproval = 2131689546;
	public final static int bt_text_receive_file = 2131689547;
	public final static int bt_text_research = 2131689548;
	public final static int bt_text_searching_bt_device = 2131689549;
	public final static int bt_text_select_bt_device = 2131689550;
	public final static int bt_text_send_file = 2131689551;
	public final static int btn_bookmark_add = 2131689552;
	public final static int button_close = 2131689553;
	public final static int button_create = 2131689554;
	public final static int button_no = 2131689555;
	public final static int button_rename = 2131689556;
	public final static int button_search = 2131689557;
	public final static int button_set = 2131689558;
	public final static int button_update = 2131689559;
	public final static int button_yes = 2131689560;
	/**
	 * cancel (2131689561), button_no (2131689555) and dialog_close (2131689618) are three distinct
	 * IDs. Swapping one for another changes which text is shown even when the wording happens to
	 * match in some locale.
	 */
	public final static int cancel = 2131689561;
	public final static int chapter_title = 2131689562;
	public final static int character_counter_content_description = 2131689563;
	public final static int character_counter_pattern = 2131689564;
	public final static int check_folder = 2131689565;
	public final static int check_force_delete = 2131689566;
	public final static int check_image_file = 2131689567;
	public final static int check_pdf_file = 2131689568;
	public final static int check_text_file = 2131689569;
	public final static int check_tif_file = 2131689570;
	public final static int check_zip_file = 2131689571;
	public final static int chk_add_noti = 2131689572;
	public final static int chk_add_word = 2131689573;
	public final static int chk_system_title = 2131689574;
	/**
	 * The common_ entries here through common_signin_button_text_long cover 2131689575 to
	 * 2131689592. Their names are kept exactly as written, since the ID is reached only through
	 * the field name.
	 */
	public final static int common_google_play_services_enable_button = 2131689575;
	public final static int common_google_play_services_enable_text = 2131689576;
	public final static int common_google_play_services_enable_title = 2131689577;
	public final static int common_google_play_services_install_button = 2131689578;
	public final static int common_google_play_services_install_text = 2131689579;
	public final static int common_google_play_services_install_title = 2131689580;
	public final static int common_google_play_services_notification_channel_name = 2131689581;
	public final static int common_google_play_services_notification_ticker = 2131689582;
	public final static int common_google_play_services_unknown_issue = 2131689583;
	public final static int common_google_play_services_unsupported_text = 2131689584;
	public final static int common_google_play_services_update_button = 2131689585;
	public final static int common_google_play_services_update_text = 2131689586;
	public final static int common_google_play_services_update_title = 2131689587;
	public final static int common_google_play_services_updating_text = 2131689588;
	public final static int common_google_play_services_wear_update_text = 2131689589;
	public final static int common_open_on_phone = 2131689590;
	public final static int common_signin_button_text = 2131689591;
	public final static int common_signin_button_text_long = 2131689592;
	public final static int confirm = 2131689593;
	public final static int connect_anonymous = 2131689594;
	public final static int content = 2131689595;
	public final static int contrast = 2131689596;
	public final static int contrast_for_scan_image = 2131689597;
	/**
	 * The three date-format entries take 2131689598 to 2131689600. What comes back from getString
	 * for each is plain text; applying it as a pattern is left to whatever code reads it.
	 */
	public final static int date_format_mmddhhmm = 2131689598;
	public final static int date_format_null = 2131689599;
	public final static int date_format_yyyymmddhhmm = 2131689600;
	/**
	 * day and days are separate constants (2131689601 and 2131689602), and so are hour/hours,
	 * minute/minutes and second/seconds further down. Whichever code wants the singular or the
	 * plural has to choose the ID itself.
	 */
	public final static int day = 2131689601;
	public final static int days = 2131689602;
	/**
	 * The field holds only the lookup number 2131689603, not the client ID text. The text is read
	 * at run time through this number from the packaged resources.
	 */
	public final static int default_web_client_id = 2131689603;
	public final static int delete = 2131689604;
	public final static int delete_default_question = 2131689605;
	public final static int delete_file = 2131689606;
	public final static int delete_folder = 2131689607;
	public final static int delete_question = 2131689608;
	public final static int delete_recent = 2131689609;
	public final static int delete_recent_question = 2131689610;
	public final static int delete_recent_question_item = 2131689611;
	public final static int delete_recent_question_no = 2131689612;
	public final static int delete_recent_question_no2 = 2131689613;
	public final static int delete_recent_question_yes = 2131689614;
	public final static int delete_recent_question_yes2 = 2131689615;
	public final static int desc_for_refresh = 2131689616;
	public final static int desc_for_webview_error_message = 2131689617;
	public final static int dialog_close = 2131689618;
	public final static int dialog_msg_show_reward_store = 2131689619;
	public final static int dialog_msg_show_reward_store_again = 2131689620;
	public final static int dialog_title_free_ad_remove = 2131689621;
	public final static int direct = 2131689622;
	public final static int document_tree_manual = 2131689623;
	public final static int document_tree_title = 2131689624;
	public final static int down = 2131689625;
	public final static int download = 2131689626;
	public final static int download_fail = 2131689627;
	public final static int download_folder = 2131689628;
	public final static int download_new_version = 2131689629;
	public final static int download_new_version_question = 2131689630;
	public final static int each_folder_compress = 2131689631;
	public final static int earnings = 2131689632;
	public final static int edit = 2131689633;
	public final static int email = 2131689634;
	public final static int encoding = 2131689635;
	/**
	 * The error_ entries run from 2131689636 to 2131689643. The three error_dbopen entries sit
	 * together at 2131689637 to 2131689639, so a title, message and button for that case come from
	 * three separate lookups.
	 */
	public final static int error_auto_read_time_0_0 = 2131689636;
	public final static int error_dbopen = 2131689637;
	public final static int error_dbopen_msg = 2131689638;
	public final static int error_dbopen_ok = 2131689639;
	public final static int error_folder_create = 2131689640;
	public final static int error_not_define_path = 2131689641;
	public final static int error_not_exist_path = 2131689642;
	public final static int error_not_folder_path = 2131689643;
	public final static int explain_touch_area = 2131689644;
	public final static int external_storage = 2131689645;
	public final static int fab_transformation_scrim_behavior = 2131689646;
	public final static int fab_transformation_sheet_behavior = 2131689647;
	public final static int fail = 2131689648;
	public final static int fcm_fallback_notification_channel_label = 2131689649;
	public final static int file_delete_fail = 2131689650;
	public final static int file_delete_question = 2131689651;
	public final static int file_delete_success = 2131689652;
	public final static int file_info = 2131689653;
	public final static int file_info_text = 2131689654;
	public final static int file_info_title = 2131689655;
	public final static int file_info_zip = 2131689656;
	public final static int file_load = 2131689657;
	public final static int file_name = 2131689658;
	public final static int file_not_exist = 2131689659;
	public final static int file_paste_fail = 2131689660;
	public final static int file_paste_question = 2131689661;
	public final static int file_paste_success = 2131689662;
	public final static int filter_modify = 2131689663;
	public final static int filter_name = 2131689664;
	/**
	 * filter_name0 through filter_name5 hold the consecutive values 2131689665 to 2131689670, so
	 * in this table filter_name0 + 3 equals filter_name3 (2131689668). That arithmetic holds only
	 * while no other entry falls between them, whereas the plain filter_name is a separate ID,
	 * 2131689664.
	 */
	public final static int filter_name0 = 2131689665;
	public final static int filter_name1 = 2131689666;
	public final static int filter_name2 = 2131689667;
	public final static int filter_name3 = 2131689668;
	public final static int filter_name4 = 2131689669;
	public final static int filter_name5 = 2131689670;
	public final static int find = 2131689671;
	/**
	 * The value 2131689672 only locates the database URL string; reading the URL needs a Resources
	 * lookup with this ID.
	 */
	public final static int firebase_database_url = 2131689672;
	public final static int first_page = 2131689673;
	public final static int folder = 2131689674;
	public final static int folder_delete_fail = 2131689675;
	public final static int folder_delete_question = 2131689676;
	public final static int folder_delete_success = 2131689677;
	public final static int folder_paste_fail = 2131689678;
	public final static int folder_paste_question = 2131689679;
	public final static int folder_paste_success = 2131689680;
	public final static int free_ad_remove = 2131689681;
	public final static int free_ad_remove_described = 2131689682;
	public final static int ftp = 2131689683;
	/**
	 * The name mixes lowercase and camelCase and has to be written exactly this way in Java
	 * source, since field names are case-sensitive.
	 */
	public final static int gcm_defaultSenderId = 2131689684;
	public final static int genre = 2131689685;
	public final static int get_permission_get_accounts_msg = 2131689686;
	public final static int get_permission_ok = 2131689687;
	public final static int get_permission_title = 2131689688;
	/**
	 * Like the other google_ entries through google_storage_bucket (2131689689 to 2131689692),
	 * this field carries only the resource number. The key text is never stored in this class.
	 */
	public final static int google_api_key = 2131689689;
	public final static int google_app_id = 2131689690;
	public final static int google_crash_reporting_api_key = 2131689691;
	public final static int google_storage_bucket = 2131689692;
	/**
	 * help_item1 to help_item4 are consecutive, 2131689693 to 2131689696. That makes help_item1 +
	 * 3 equal to help_item4 for as long as this layout stays.
	 */
	public final static int help_item1 = 2131689693;
	public final static int help_item2 = 2131689694;
	public final static int help_item3 = 2131689695;
	public final static int help_item4 = 2131689696;
	/**
	 * hidden_file (2131689697) and hidden_folder (2131689698) are adjacent but distinct. Code that
	 * labels files and folders separately needs both IDs.
	 */
	public final static int hidden_file = 2131689697;
	public final static int hidden_folder = 2131689698;
	public final static int hide_bottom_view_on_scroll_behavior = 2131689699;
	public final static int hiding_page_in_text_viewer = 2131689700;
	public final static int hint_edit_file_name = 2131689701;
	public final static int home_name_explanation = 2131689702;
	public final static int home_path_explanation = 2131689703;
	public final static int home_port_explanation = 2131689704;
	public final static int home_server_explanation = 2131689705;
	public final static int hour = 2131689706;
	public final static int hours = 2131689707;
	public final static int image_cut = 2131689708;
	/**
	 * The four image_cut side entries run in name order, not screen order: bottom is 2131689709,
	 * left 2131689710, right 2131689712 and top 2131689713. image_cut_msg at 2131689711 falls
	 * between left and right, so the sides are not a contiguous run of four.
	 */
	public final static int image_cut_bottom = 2131689709;
	public final static int image_cut_left = 2131689710;
	public final static int image_cut_msg = 2131689711;
	public final static int image_cut_right = 2131689712;
	public final static int image_cut_top = 2131689713;
	public final static int image_cut_use = 2131689714;
	public final static int image_filter_apply = 2131689715;
	public final static int image_filter_none = 2131689716;
	public final static int image_size = 2131689717;
	public final static int init = 2131689718;
	public final static int init_password = 2131689719;
	public final static int inner_storage = 2131689720;
	public final static int inverse = 2131689721;
	public final static int label_for_request_web = 2131689722;
	public final static int lan = 2131689723;
	public final static int last_page = 2131689724;
	/**
	 * left, left_bottom and left_top are 2131689725 to 2131689727. The matching right,
	 * right_bottom and right_top appear further down at 2131690004 to 2131690006, so moving from a
	 * left ID to its right ID is a difference of 279 and not a simple flip.
	 */
	public final static int left = 2131689725;
	public final static int left_bottom = 2131689726;
	public final static int left_top = 2131689727;
	/**
	 * The six lock_ entries take 2131689728 to 2131689733. lock_text_explain and
	 * lock_text_explain2 are separate IDs, so showing both texts takes two lookups.
	 */
	public final static int lock_message_4digit = 2131689728;
	public final static int lock_message_password_is_wrong = 2131689729;
	public final static int lock_text_explain = 2131689730;
	public final static int lock_text_explain2 = 2131689731;
	public final static int lock_text_password = 2131689732;
	public final static int lock_text_set_lock = 2131689733;
	public final static int login = 2131689734;
	public final static int man = 2131689735;
	/**
	 * The eighteen menu_ entries run from 2131689736 to 2131689753. They are text IDs only and
	 * carry no menu item identity.
	 */
	public final static int menu_backup_and_restore = 2131689736;
	public final static int menu_bookmark_add = 2131689737;
	public final static int menu_bookmark_list = 2131689738;
	public final static int menu_button_transparency_100_text = 2131689739;
	public final static int menu_delete_all_read_book = 2131689740;
	public final static int menu_edit = 2131689741;
	public final static int menu_file_auto_read = 2131689742;
	public final static int menu_file_filter = 2131689743;
	public final static int menu_file_find = 2131689744;
	public final static int menu_file_info = 2131689745;
	public final static int menu_file_sort = 2131689746;
	public final static int menu_help = 2131689747;
	public final static int menu_image_filter = 2131689748;
	public final static int menu_lcd_backlight = 2131689749;
	public final static int menu_page_move = 2131689750;
	public final static int menu_search = 2131689751;
	public final static int menu_setting = 2131689752;
	public final static int menu_text_filtering = 2131689753;
	/**
	 * The message_ entries cover 2131689754 to 2131689790. The three message_kitkat_extsdcard_
	 * entries and message_kitkat_notice sit together at 2131689768 to 2131689771.
	 */
	public final static int message_app_update = 2131689754;
	public final static int message_copy = 2131689755;
	public final static int message_create_folder_error = 2131689756;
	public final static int message_create_folder_success = 2131689757;
	public final static int message_create_text_error = 2131689758;
	public final static int message_current_folder_can_not_write = 2131689759;
	public final static int message_cut = 2131689760;
	public final static int message_delete_fail = 2131689761;
	public final static int message_delete_fail_by_folder = 2131689762;
	public final static int message_delete_success = 2131689763;
	public final static int message_deleting = 2131689764;
	public final static int message_fail_to_save_file = 2131689765;
	public final static int message_find_name_short = 2131689766;
	public final static int message_finding = 2131689767;
	public final static int message_kitkat_extsdcard_not_create = 2131689768;
	public final static int message_kitkat_extsdcard_not_edit = 2131689769;
	public final static int message_kitkat_extsdcard_not_use = 2131689770;
	public final static int message_kitkat_notice = 2131689771;
	public final static int message_none_paste_file = 2131689772;
	public final static int message_none_selected_file = 2131689773;
	public final static int message_not_select_backup_option = 2131689774;
	public final static int message_not_yet_file_load = 2131689775;
	public final static int message_over_size_for_edit = 2131689776;
	public final static int message_paste_fail = 2131689777;
	public final static int message_paste_fail_for_kitkat = 2131689778;
	public final static int message_paste_success = 2131689779;
	public final static int message_pasting = 2131689780;
	public final static int message_rename_enter_error = 2131689781;
	public final static int message_rename_exist_error = 2131689782;
	public final static int message_rename_fail = 2131689783;
	public final static int message_rename_original_file_error = 2131689784;
	public final static int message_rename_success = 2131689785;
	public final static int message_restart_viewer = 2131689786;
	public final static int message_search_enter_error = 2131689787;
	public final static int message_search_found = 2131689788;
	public final static int message_search_not_found = 2131689789;
	public final static int message_selected = 2131689790;
	public final static int minute = 2131689791;
	public final static int minutes = 2131689792;
	public final static int mono = 2131689793;
	/**
	 * The msg_ entries run from 2131689794 to 2131689823 and are a separate group from the
	 * message_ entries above. A text added under one prefix will not show up among the IDs of the
	 * other.
	 */
	public final static int msg_click_for_menu = 2131689794;
	public final static int msg_data_init = 2131689795;
	public final static int msg_default_filter_can_not_modify = 2131689796;
	public final static int msg_delete_recent_success = 2131689797;
	public final static int msg_download_exist_file = 2131689798;
	public final static int msg_download_exist_file_just_name = 2131689799;
	public final static int msg_each_zip_success = 2131689800;
	public final static int msg_enter_name = 2131689801;
	public final static int msg_enter_server_address = 2131689802;
	public final static int msg_enter_server_port = 2131689803;
	public final static int msg_enter_user_id = 2131689804;
	public final static int msg_enter_user_pw = 2131689805;
	public final static int msg_error_can_not_create_file = 2131689806;
	public final static int msg_error_server_address = 2131689807;
	public final static int msg_error_zip_fail = 2131689808;
	public final static int msg_error_zip_no_file = 2131689809;
	public final static int msg_fail_load_reward = 2131689810;
	public final static int msg_function_for_premium_version = 2131689811;
	public final static int msg_init = 2131689812;
	public final static int msg_long_click_for_menu = 2131689813;
	public final static int msg_no_google_account = 2131689814;
	public final static int msg_over_draw_permission = 2131689815;
	public final static int msg_permission_for_bluetooth_search = 2131689816;
	public final static int msg_save = 2131689817;
	public final static int msg_text_edit_after = 2131689818;
	public final static int msg_text_edit_over = 2131689819;
	public final static int msg_text_edit_prev = 2131689820;
	public final static int msg_unzip_result = 2131689821;
	public final static int msg_unzip_success = 2131689822;
	public final static int msg_zip_success = 2131689823;
	public final static int mtrl_chip_close_icon_content_description = 2131689824;
	public final static int my_novel_save = 2131689825;
	public final static int my_work = 2131689826;
	public final static int name = 2131689827;
	/**
	 * The four network_connect_ entries take 2131689828 to 2131689831. The unknown-error entry is
	 * one of them, so code that maps connection failures to text has a generic entry to fall back
	 * on.
	 */
	public final static int network_connect_auth_error = 2131689828;
	public final static int network_connect_malformed_url = 2131689829;
	public final static int network_connect_path_not_found = 2131689830;
	public final static int network_connect_unknown_error = 2131689831;
	public final static int new_book_add = 2131689832;
	public final static int new_book_edit = 2131689833;
	public final static int new_chapter_add = 2131689834;
	public final static int new_chapter_edit = 2131689835;
	public final static int next_page = 2131689836;
	public final static int nickname = 2131689837;
	public final static int no_action = 2131689838;
	public final static int no_registration_book = 2131689839;
	public final static int no_registration_chapter = 2131689840;
	public final static int not_connect_server = 2131689841;
	public final static int not_correct_backup_file = 2131689842;
	public final static int not_support_image_cut_in_webtoon = 2131689843;
	public final static int not_support_image_filter_in_webtoon = 2131689844;
	public final static int notice = 2131689845;
	public final static int novel_save_divide_file = 2131689846;
	public final static int novel_save_one_file = 2131689847;
	/**
	 * ok (2131689848), confirm (2131689593) and button_yes (2131689560) are distinct IDs that can
	 * resolve to different text.
	 */
	public final static int ok = 2131689848;
	/**
	 * The five option_menu_ entries take 2131689849 to 2131689853. The topmenu_ entries further
	 * down hold separate IDs even where the action names match, for example topmenu_cut at
	 * 2131690076.
	 */
	public final static int option_menu_cut = 2131689849;
	public final static int option_menu_delete = 2131689850;
	public final static int option_menu_paste = 2131689851;
	public final static int option_menu_rename = 2131689852;
	public final static int option_menu_title = 2131689853;
	public final static int original_file_delete = 2131689854;
	public final static int page_auto_move_cancel = 2131689855;
	public final static int page_auto_move_time_setting = 2131689856;
	public final static int page_move = 2131689857;
	public final static int page_move_title = 2131689858;
	public final static int passive_mode = 2131689859;
	public final static int password = 2131689860;
	public final static int password_confirm = 2131689861;
	public final static int password_toggle_content_description = 2131689862;
	public final static int paste_question = 2131689863;
	public final static int path = 2131689864;
	public final static int path_copy_to_clipboard = 2131689865;
	public final static int path_edit = 2131689866;
	/**
	 * The four path_password_ entries take 2131689867 to 2131689870 and are a separate group from
	 * password_toggle_content_description at 2131689862.
	 */
	public final static int path_password_eye = 2131689867;
	public final static int path_password_eye_mask_strike_through = 2131689868;
	public final static int path_password_eye_mask_visible = 2131689869;
	public final static int path_password_strike_through = 2131689870;
	public final static int pen_name = 2131689871;
	public final static int pen_name_manager = 2131689872;
	public final static int percent_100 = 2131689873;
	public final static int port = 2131689874;
	/**
	 * The pref_ entries span 2131689875 to 2131689977. Many come as a title entry plus a _summary
	 * entry one ID apart, such as pref_set_animation at 2131689881 and pref_set_animation_summary
	 * at 2131689882.
	 */
	public final static int pref_auto_re_compress = 2131689875;
	public final static int pref_auto_re_compress_summary = 2131689876;
	public final static int pref_auto_split_size_result = 2131689877;
	public final static int pref_auto_split_size_title = 2131689878;
	public final static int pref_image_color_reverse = 2131689879;
	public final static int pref_image_color_reverse_summary = 2131689880;
	public final static int pref_set_animation = 2131689881;
	public final static int pref_set_animation_summary = 2131689882;
	public final static int pref_set_annun_support_summary = 2131689883;
	public final static int pref_set_annun_support_title = 2131689884;
	public final static int pref_set_background = 2131689885;
	public final static int pref_set_background_dialog = 2131689886;
	public final static int pref_set_background_summary = 2131689887;
	public final static int pref_set_backlight = 2131689888;
	public final static int pref_set_backlight_summary = 2131689889;
	public final static int pref_set_button_backlight = 2131689890;
	public final static int pref_set_button_backlight_summary = 2131689891;
	public final static int pref_set_cancel_move_prefolder = 2131689892;
	public final static int pref_set_cancel_move_prefolder_summary = 2131689893;
	public final static int pref_set_color_dialog = 2131689894;
	public final static int pref_set_common = 2131689895;
	public final static int pref_set_date_format_title = 2131689896;
	public final static int pref_set_default_margin = 2131689897;
	public final static int pref_set_default_margin_summary = 2131689898;
	public final static int pref_set_delete_file = 2131689899;
	public final static int pref_set_delete_file_summary = 2131689900;
	public final static int pref_set_drag_not_support_summary = 2131689901;
	public final static int pref_set_drag_not_support_title = 2131689902;
	public final static int pref_set_fake_korea = 2131689903;
	public final static int pref_set_font_size = 2131689904;
	public final static int pref_set_font_size_dialog = 2131689905;
	public final static int pref_set_font_size_summary = 2131689906;
	public final static int pref_set_foreground = 2131689907;
	public final static int pref_set_foreground_dialog = 2131689908;
	public final static int pref_set_foreground_summary = 2131689909;
	public final static int pref_set_goto_last_path = 2131689910;
	public final static int pref_set_hardware_acceleration_off = 2131689911;
	public final static int pref_set_hardware_acceleration_off_summary = 2131689912;
	public final static int pref_set_image_auto_move = 2131689913;
	public final static int pref_set_image_auto_move_summary = 2131689914;
	public final static int pref_set_imageviewer = 2131689915;
	public final static int pref_set_keep_zoom = 2131689916;
	public final static int pref_set_keep_zoom_summary = 2131689917;
	public final static int pref_set_landscape_div = 2131689918;
	public final static int pref_set_landscape_div_summary = 2131689919;
	public final static int pref_set_last_file_select = 2131689920;
	public final static int pref_set_long_click = 2131689921;
	public final static int pref_set_long_click_summary = 2131689922;
	public final static int pref_set_margin = 2131689923;
	public final static int pref_set_margin_summary = 2131689924;
	public final static int pref_set_next_book_sort = 2131689925;
	public final static int pref_set_next_book_sort_summary = 2131689926;
	public final static int pref_set_novel_noti_title = 2131689927;
	public final static int pref_set_novel_rereply_noti_title = 2131689928;
	public final static int pref_set_orientation = 2131689929;
	public final static int pref_set_orientation_dialog = 2131689930;
	public final static int pref_set_orientation_summary = 2131689931;
	/**
	 * pref_set_orientation_value1 to value5 are consecutive, 2131689932 to 2131689936. A 0-based
	 * choice index i therefore maps to value1 + i, so index 2 gives 2131689934, and this holds
	 * only while the five stay adjacent.
	 */
	public final static int pref_set_orientation_value1 = 2131689932;
	public final static int pref_set_orientation_value2 = 2131689933;
	public final static int pref_set_orientation_value3 = 2131689934;
	public final static int pref_set_orientation_value4 = 2131689935;
	public final static int pref_set_orientation_value5 = 2131689936;
	public final static int pref_set_page_move = 2131689937;
	public final static int pref_set_page_move_dialog = 2131689938;
	public final static int pref_set_page_move_summary = 2131689939;
	/**
	 * pref_set_page_move_value1 to value4 run from 2131689940 to 2131689943. Index arithmetic from
	 * value1 works the same way as for the orientation values.
	 */
	public final static int pref_set_page_move_value1 = 2131689940;
	public final static int pref_set_page_move_value2 = 2131689941;
	public final static int pref_set_page_move_value3 = 2131689942;
	public final static int pref_set_page_move_value4 = 2131689943;
	public final static int pref_set_paragraph_spacing = 2131689944;
	public final static int pref_set_paragraph_spacing_dialog = 2131689945;
	public final static int pref_set_paragraph_spacing_summary = 2131689946;
	public final static int pref_set_portrait_div = 2131689947;
	public final static int pref_set_portrait_div_summary = 2131689948;
	public final static int pref_set_push_receive = 2131689949;
	public final static int pref_set_push_receive_summary = 2131689950;
	public final static int pref_set_read_more_first_page = 2131689951;
	public final static int pref_set_read_more_first_page_summary = 2131689952;
	public final static int pref_set_reading_right = 2131689953;
	public final static int pref_set_reading_right_summary = 2131689954;
	public final static int pref_set_recent_del_visible = 2131689955;
	public final static int pref_set_show_arrow_image = 2131689956;
	public final static int pref_set_show_arrow_image_summary = 2131689957;
	public final static int pref_set_show_loadingbar = 2131689958;
	public final static int pref_set_show_loadingbar_summary = 2131689959;
	public final static int pref_set_show_page_info = 2131689960;
	public final static int pref_set_soft_key_hidden = 2131689961;
	public final static int pref_set_textviewer = 2131689962;
	public final static int pref_set_touch_area_reverse_summary = 2131689963;
	public final static int pref_set_touch_area_reverse_title = 2131689964;
	public final static int pref_set_touch_area_title = 2131689965;
	public final static int pref_set_viewer_menu_button_position_title = 2131689966;
	public final static int pref_set_viewer_menu_button_transparency_title = 2131689967;
	public final static int pref_set_viewer_screen_off_time_title = 2131689968;
	public final static int pref_set_volumn_button = 2131689969;
	public final static int pref_set_volumn_button_summary = 2131689970;
	public final static int pref_set_web_novel_hidden = 2131689971;
	public final static int pref_set_webtoon_mode = 2131689972;
	public final static int pref_set_webtoon_style = 2131689973;
	/**
	 * pref_set_webtoon_style1 and style2 are 2131689974 and 2131689975, right after the base
	 * pref_set_webtoon_style at 2131689973.
	 */
	public final static int pref_set_webtoon_style1 = 2131689974;
	public final static int pref_set_webtoon_style2 = 2131689975;
	public final static int pref_use_system_font = 2131689976;
	public final static int pref_use_system_font_summary = 2131689977;
	public final static int premium_remaining_time = 2131689978;
	public final static int prev_page = 2131689979;
	public final static int profile = 2131689980;
	public final static int project_id = 2131689981;
	public final static int question_init = 2131689982;
	public final static int question_move_stored_page = 2131689983;
	public final static int question_proceed_restore = 2131689984;
	public final static int question_save_file = 2131689985;
	public final static int question_webtoon_improve_image = 2131689986;
	public final static int re_reg = 2131689987;
	public final static int read_more = 2131689988;
	public final static int read_next_page_question = 2131689989;
	public final static int read_prev_page_question = 2131689990;
	public final static int recent_list = 2131689991;
	public final static int recompression = 2131689992;
	public final static int region = 2131689993;
	public final static int registering = 2131689994;
	public final static int registration = 2131689995;
	public final static int reshow = 2131689996;
	public final static int restore = 2131689997;
	public final static int restore_complete = 2131689998;
	public final static int restore_fail = 2131689999;
	public final static int restore_item = 2131690000;
	public final static int result_fail = 2131690001;
	public final static int result_file_find = 2131690002;
	public final static int result_success = 2131690003;
	public final static int right = 2131690004;
	public final static int right_bottom = 2131690005;
	public final static int right_top = 2131690006;
	public final static int root_folder = 2131690007;
	public final static int s1 = 2131690008;
	public final static int s2 = 2131690009;
	public final static int s3 = 2131690010;
	public final static int s4 = 2131690011;
	public final static int s5 = 2131690012;
	public final static int s6 = 2131690013;
	public final static int s7 = 2131690014;
	public final static int same_file_name = 2131690015;
	public final static int same_folder_name = 2131690016;
	public final static int save = 2131690017;
	/**
	 * The numeric suffixes do not follow ID order, because the entries are placed by name. _0 is
	 * 2131690018, _10 is 2131690019, _30 is 2131690020, _5 is 2131690021, _60 is 2131690022 and
	 * _999 is 2131690023, so no ID can be derived from the number in its name.
	 */
	public final static int screen_off_time_0 = 2131690018;
	public final static int screen_off_time_10 = 2131690019;
	public final static int screen_off_time_30 = 2131690020;
	public final static int screen_off_time_5 = 2131690021;
	public final static int screen_off_time_60 = 2131690022;
	public final static int screen_off_time_999 = 2131690023;
	public final static int screen_size = 2131690024;
	public final static int scroll = 2131690025;
	public final static int search_menu_title = 2131690026;
	public final static int second = 2131690027;
	public final static int seconds = 2131690028;
	public final static int selected_backup_file = 2131690029;
	public final static int server = 2131690030;
	public final static int set_novel = 2131690031;
	public final static int sex = 2131690032;
	public final static int shop = 2131690033;
	public final static int show = 2131690034;
	public final static int show_reward = 2131690035;
	public final static int sign_up = 2131690036;
	/**
	 * In each sort pair the asc ID is one below the desc ID: date 2131690037/2131690038, name
	 * 2131690039/2131690040, size 2131690041/2131690042.
	 */
	public final static int sort_date_asc = 2131690037;
	public final static int sort_date_desc = 2131690038;
	public final static int sort_name_asc = 2131690039;
	public final static int sort_name_desc = 2131690040;
	public final static int sort_size_asc = 2131690041;
	public final static int sort_size_desc = 2131690042;
	public final static int start = 2131690043;
	public final static int status_bar_notification_info_overflow = 2131690044;
	public final static int success = 2131690045;
	public final static int success_get_premium_time = 2131690046;
	public final static int synopsis = 2131690047;
	public final static int text_filtering_empty_lines_remove = 2131690048;
	public final static int text_filtering_trim = 2131690049;
	public final static int text_screen_brightness = 2131690050;
	/**
	 * The theme_ entries run from 2131690051 to 2131690063, with the theme_set_ settings at
	 * 2131690055 to 2131690062.
	 */
	public final static int theme = 2131690051;
	public final static int theme_edit_explain = 2131690052;
	public final static int theme_select = 2131690053;
	public final static int theme_select_summary = 2131690054;
	public final static int theme_set_bg_color = 2131690055;
	public final static int theme_set_bg_image = 2131690056;
	public final static int theme_set_fix_rate = 2131690057;
	public final static int theme_set_margin = 2131690058;
	public final static int theme_set_no_image = 2131690059;
	public final static int theme_set_not_use_image = 2131690060;
	public final static int theme_set_text_color = 2131690061;
	public final static int theme_set_transrate = 2131690062;
	public final static int theme_test_string = 2131690063;
	public final static int title = 2131690064;
	public final static int title_activity_lock_setting = 2131690065;
	public final static int title_move_stored_page = 2131690066;
	public final static int title_paste_fail = 2131690067;
	public final static int title_unzip_result = 2131690068;
	public final static int title_zip_result = 2131690069;
	public final static int valrato_folder = 2131690070;
	/**
	 * The nineteen topmenu_ entries take 2131690071 to 2131690089. The zip entries cover
	 * 2131690083 to 2131690089, with compression and decompression kept as separate IDs.
	 */
	public final static int topmenu_all_select = 2131690071;
	public final static int topmenu_bluetooth = 2131690072;
	public final static int topmenu_bluetooth_recv = 2131690073;
	public final static int topmenu_bluetooth_send = 2131690074;
	public final static int topmenu_copy = 2131690075;
	public final static int topmenu_cut = 2131690076;
	public final static int topmenu_delete = 2131690077;
	public final static int topmenu_paste = 2131690078;
	public final static int topmenu_plus = 2131690079;
	public final static int topmenu_plus_textfile = 2131690080;
	public final static int topmenu_rename = 2131690081;
	public final static int topmenu_unselect = 2131690082;
	public final static int topmenu_zip = 2131690083;
	public final static int topmenu_zip_compression = 2131690084;
	public final static int topmenu_zip_compression_question = 2131690085;
	public final static int topmenu_zip_compression_wtz_file = 2131690086;
	public final static int topmenu_zip_decompression = 2131690087;
	public final static int topmenu_zip_decompression_question = 2131690088;
	public final static int topmenu_zip_recompression_question = 2131690089;
	/**
	 * The five touch_area_ entries take 2131690090 to 2131690094. They are separate from
	 * explain_touch_area at 2131689644 and pref_set_touch_area_title at 2131689965.
	 */
	public final static int touch_area_already_use = 2131690090;
	public final static int touch_area_normal = 2131690091;
	public final static int touch_area_not_used_explain = 2131690092;
	public final static int touch_area_right_first = 2131690093;
	public final static int touch_area_used = 2131690094;
	public final static int try_after_time = 2131690095;
	public final static int up = 2131690096;
	public final static int update = 2131690097;
	/**
	 * user_folder1 to user_folder4 are consecutive, 2131690098 to 2131690101, so user_folder1 + 3
	 * gives user_folder4 in this table.
	 */
	public final static int user_folder1 = 2131690098;
	public final static int user_folder2 = 2131690099;
	public final static int user_folder3 = 2131690100;
	public final static int user_folder4 = 2131690101;
	public final static int user_id = 2131690102;
	public final static int user_pw = 2131690103;
	/**
	 * web_data_load_fail (2131690104) and web_data_load_not_data (2131690105) are separate
	 * entries. A failed load and an empty result can therefore show different text.
	 */
	public final static int web_data_load_fail = 2131690104;
	public final static int web_data_load_not_data = 2131690105;
	public final static int web_download = 2131690106;
	public final static int webtoon_improve_image = 2131690107;
	public final static int webtoon_list = 2131690108;
	public final static int webtoon_next = 2131690109;
	public final static int webtoon_prev = 2131690110;
	/**
	 * while_backup (2131690111) and while_restore (2131690112) sit next to each other here, even
	 * though the other backup and restore entries lie far apart.
	 */
	public final static int while_backup = 2131690111;
	public final static int while_restore = 2131690112;
	public final static int wifi_not_connect = 2131690113;
	/**
	 * The highest ID in the class. It is 642 above Close's 2131689472, which matches 643 entries
	 * counted from Close to here.
	 */
	public final static int woman = 2131690114;
}
