/*
 * Maps each drawable resource name to the int ID under which the app's compiled resources store
 * that drawable, so code can name an image by a Java identifier instead of a raw number. Every
 * value has high byte 0x7f and next byte 0x08, which leaves the low 16 bits as an entry index. The
 * indices run from 0x0007 to 0x014c with no gaps and no repeats, in the sorted order of the field
 * names. Nothing here holds state or runs: the drawables themselves are not held here, only the
 * keys to them.
 */
package com.welderio.valrato;

/**
 * Every field is a public static final int with a constant initializer, which makes each one a
 * compile-time constant. The compiler copies the number into any class that reads it, so a changed
 * value here reaches those classes only when they are recompiled. Because they are constants, they
 * can also serve as case labels in a switch over a drawable ID.
 */
public final class R$drawable {
  /**
   * Worked decode of the first entry: 0x7f080007 splits into 0x7f, type byte 0x08 and entry
   * 0x0007, and as a decimal int it is 2131230727. The high byte stays below 0x80, so every ID
   * here is positive and none is zero. Names that start with an underscore come first because '_'
   * (0x5F) sorts before every lowercase letter.
   */
  public static final int _user_face=0x7f080007;
  /**
   * _web_novel (0x7f080008) and the web_novel_theme entries near the end (0x7f080149 onward) are
   * separate IDs. The leading underscore alone moves this name to the front of the table.
   */
  public static final int _web_novel=0x7f080008;
  /**
   * The abc_ entries fill indices 0x0009 through 0x005c, 84 in all, in plain string order of their
   * names.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=0x7f080009;
  public static final int abc_action_bar_item_background_material=0x7f08000a;
  public static final int abc_btn_borderless_material=0x7f08000b;
  public static final int abc_btn_check_material=0x7f08000c;
  /**
   * Suffixes such as 000 and 015 here, and 00001 and 00012 below, are zero-padded. String order
   * and numeric order therefore agree, so _000 (0x7f08000d) precedes _015 (0x7f08000e).
   */
  public static final int abc_btn_check_to_on_mtrl_000=0x7f08000d;
  public static final int abc_btn_check_to_on_mtrl_015=0x7f08000e;
  public static final int abc_btn_colored_material=0x7f08000f;
  public static final int abc_btn_default_mtrl_shape=0x7f080010;
  public static final int abc_btn_radio_material=0x7f080011;
  public static final int abc_btn_radio_to_on_mtrl_000=0x7f080012;
  public static final int abc_btn_radio_to_on_mtrl_015=0x7f080013;
  public static final int abc_btn_switch_to_on_mtrl_00001=0x7f080014;
  public static final int abc_btn_switch_to_on_mtrl_00012=0x7f080015;
  public static final int abc_cab_background_internal_bg=0x7f080016;
  public static final int abc_cab_background_top_material=0x7f080017;
  public static final int abc_cab_background_top_mtrl_alpha=0x7f080018;
  public static final int abc_control_background_material=0x7f080019;
  public static final int abc_dialog_material_background=0x7f08001a;
  public static final int abc_edit_text_material=0x7f08001b;
  public static final int abc_ic_ab_back_material=0x7f08001c;
  public static final int abc_ic_arrow_drop_right_black_24dp=0x7f08001d;
  public static final int abc_ic_clear_material=0x7f08001e;
  public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f08001f;
  public static final int abc_ic_go_search_api_material=0x7f080020;
  public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f080021;
  public static final int abc_ic_menu_cut_mtrl_alpha=0x7f080022;
  public static final int abc_ic_menu_overflow_material=0x7f080023;
  public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f080024;
  public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f080025;
  public static final int abc_ic_menu_share_mtrl_alpha=0x7f080026;
  public static final int abc_ic_search_api_material=0x7f080027;
  /**
   * Each size set takes three consecutive IDs in 16dp, 36dp, 48dp order (0x28 to 0x2a). The half
   * set follows at 0x2b to 0x2d because "half" sorts after "black". For example, the half 16dp
   * entry is 0x7f080028 + 3.
   */
  public static final int abc_ic_star_black_16dp=0x7f080028;
  public static final int abc_ic_star_black_36dp=0x7f080029;
  public static final int abc_ic_star_black_48dp=0x7f08002a;
  public static final int abc_ic_star_half_black_16dp=0x7f08002b;
  public static final int abc_ic_star_half_black_36dp=0x7f08002c;
  public static final int abc_ic_star_half_black_48dp=0x7f08002d;
  public static final int abc_ic_voice_search_api_material=0x7f08002e;
  public static final int abc_item_background_holo_dark=0x7f08002f;
  public static final int abc_item_background_holo_light=0x7f080030;
  public static final int abc_list_divider_material=0x7f080031;
  public static final int abc_list_divider_mtrl_alpha=0x7f080032;
  public static final int abc_list_focused_holo=0x7f080033;
  public static final int abc_list_longpressed_holo=0x7f080034;
  public static final int abc_list_pressed_holo_dark=0x7f080035;
  public static final int abc_list_pressed_holo_light=0x7f080036;
  /**
   * Names that differ only in a final _dark or _light land next to each other, with _dark first
   * because 'd' sorts before 'l'. For example, the transition pair here is 0x7f080037 and
   * 0x7f080038.
   */
  public static final int abc_list_selector_background_transition_holo_dark=0x7f080037;
  public static final int abc_list_selector_background_transition_holo_light=0x7f080038;
  public static final int abc_list_selector_disabled_holo_dark=0x7f080039;
  public static final int abc_list_selector_disabled_holo_light=0x7f08003a;
  public static final int abc_list_selector_holo_dark=0x7f08003b;
  public static final int abc_list_selector_holo_light=0x7f08003c;
  public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f08003d;
  public static final int abc_popup_background_mtrl_mult=0x7f08003e;
  public static final int abc_ratingbar_indicator_material=0x7f08003f;
  public static final int abc_ratingbar_material=0x7f080040;
  public static final int abc_ratingbar_small_material=0x7f080041;
  public static final int abc_scrubber_control_off_mtrl_alpha=0x7f080042;
  public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f080043;
  public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f080044;
  public static final int abc_scrubber_primary_mtrl_alpha=0x7f080045;
  public static final int abc_scrubber_track_mtrl_alpha=0x7f080046;
  public static final int abc_seekbar_thumb_material=0x7f080047;
  public static final int abc_seekbar_tick_mark_material=0x7f080048;
  public static final int abc_seekbar_track_material=0x7f080049;
  public static final int abc_spinner_mtrl_am_alpha=0x7f08004a;
  public static final int abc_spinner_textfield_background_material=0x7f08004b;
  public static final int abc_switch_thumb_material=0x7f08004c;
  public static final int abc_switch_track_mtrl_alpha=0x7f08004d;
  public static final int abc_tab_indicator_material=0x7f08004e;
  public static final int abc_tab_indicator_mtrl_alpha=0x7f08004f;
  public static final int abc_text_cursor_material=0x7f080050;
  public static final int abc_text_select_handle_left_mtrl_dark=0x7f080051;
  public static final int abc_text_select_handle_left_mtrl_light=0x7f080052;
  public static final int abc_text_select_handle_middle_mtrl_dark=0x7f080053;
  public static final int abc_text_select_handle_middle_mtrl_light=0x7f080054;
  public static final int abc_text_select_handle_right_mtrl_dark=0x7f080055;
  public static final int abc_text_select_handle_right_mtrl_light=0x7f080056;
  public static final int abc_textfield_activated_mtrl_alpha=0x7f080057;
  public static final int abc_textfield_default_mtrl_alpha=0x7f080058;
  public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080059;
  public static final int abc_textfield_search_default_mtrl_alpha=0x7f08005a;
  public static final int abc_textfield_search_material=0x7f08005b;
  public static final int abc_vector_test=0x7f08005c;
  /**
   * The adfit_ entries take nine consecutive indices, 0x005d to 0x0065, directly after
   * abc_vector_test (0x7f08005c).
   */
  public static final int adfit_ad_info=0x7f08005d;
  public static final int adfit_inapp_btn_close=0x7f08005e;
  public static final int adfit_inapp_error_icon_reload=0x7f08005f;
  public static final int adfit_inapp_error_icon_reload_bg=0x7f080060;
  public static final int adfit_inapp_error_icon_reload_p=0x7f080061;
  public static final int adfit_inapp_ico_downarrow=0x7f080062;
  public static final int adfit_inapp_navi_icon_bg=0x7f080063;
  public static final int adfit_video_panel_shadow_bg=0x7f080064;
  public static final int adfit_webview_loading_drawable=0x7f080065;
  /**
   * The four arrow_ IDs, 0x66 to 0x69, follow alphabetical order (down, left, right, up) rather
   * than any directional order. Code must not derive a direction's ID by arithmetic on these
   * values.
   */
  public static final int arrow_down=0x7f080066;
  public static final int arrow_left=0x7f080067;
  public static final int arrow_right=0x7f080068;
  public static final int arrow_up=0x7f080069;
  public static final int avd_hide_password=0x7f08006a;
  public static final int avd_show_password=0x7f08006b;
  public static final int bg_my_book=0x7f08006c;
  public static final int bookmark_info=0x7f08006d;
  public static final int bookmark_last=0x7f08006e;
  /**
   * border (0x7f08006f) precedes every border_ name because a name that is a prefix of another
   * always sorts first.
   */
  public static final int border=0x7f08006f;
  public static final int border_button=0x7f080070;
  public static final int border_button_disable=0x7f080071;
  public static final int border_button_select=0x7f080072;
  public static final int border_circle=0x7f080073;
  public static final int border_circle_gray=0x7f080074;
  public static final int border_circle_select=0x7f080075;
  public static final int border_circle_white=0x7f080076;
  public static final int border_dialog=0x7f080077;
  public static final int border_edittext=0x7f080078;
  public static final int border_filter=0x7f080079;
  public static final int border_gray=0x7f08007a;
  public static final int border_progress=0x7f08007b;
  /**
   * The three touch-area bases next, none and prev are each followed directly by their _press
   * entry, giving the pairs 0x7c/0x7d, 0x7e/0x7f and 0x80/0x81.
   */
  public static final int border_touch_area_next=0x7f08007c;
  public static final int border_touch_area_next_press=0x7f08007d;
  public static final int border_touch_area_none=0x7f08007e;
  public static final int border_touch_area_none_press=0x7f08007f;
  public static final int border_touch_area_prev=0x7f080080;
  public static final int border_touch_area_prev_press=0x7f080081;
  public static final int button_normal_color=0x7f080082;
  public static final int button_select_color=0x7f080083;
  public static final int button_trans_color=0x7f080084;
  public static final int combobox=0x7f080085;
  public static final int common_full_open_on_phone=0x7f080086;
  /**
   * The 18 common_google_signin_btn_ names fill 0x87 to 0x98. Nine icon_ entries come first, then
   * nine text_ entries, and both sets follow the same spelling order: dark, dark_focused,
   * dark_normal, dark_normal_background, disabled, then the light variants.
   */
  public static final int common_google_signin_btn_icon_dark=0x7f080087;
  public static final int common_google_signin_btn_icon_dark_focused=0x7f080088;
  public static final int common_google_signin_btn_icon_dark_normal=0x7f080089;
  public static final int common_google_signin_btn_icon_dark_normal_background=0x7f08008a;
  public static final int common_google_signin_btn_icon_disabled=0x7f08008b;
  public static final int common_google_signin_btn_icon_light=0x7f08008c;
  public static final int common_google_signin_btn_icon_light_focused=0x7f08008d;
  public static final int common_google_signin_btn_icon_light_normal=0x7f08008e;
  public static final int common_google_signin_btn_icon_light_normal_background=0x7f08008f;
  public static final int common_google_signin_btn_text_dark=0x7f080090;
  public static final int common_google_signin_btn_text_dark_focused=0x7f080091;
  public static final int common_google_signin_btn_text_dark_normal=0x7f080092;
  public static final int common_google_signin_btn_text_dark_normal_background=0x7f080093;
  public static final int common_google_signin_btn_text_disabled=0x7f080094;
  public static final int common_google_signin_btn_text_light=0x7f080095;
  public static final int common_google_signin_btn_text_light_focused=0x7f080096;
  public static final int common_google_signin_btn_text_light_normal=0x7f080097;
  public static final int common_google_signin_btn_text_light_normal_background=0x7f080098;
  /**
   * delete (0x99) and delete_pushed (0x9a) are adjacent by the prefix rule. Each menu_ base below
   * pairs with its _pushed entry in the same way.
   */
  public static final int delete=0x7f080099;
  public static final int delete_pushed=0x7f08009a;
  public static final int design_bottom_navigation_item_background=0x7f08009b;
  public static final int design_fab_background=0x7f08009c;
  public static final int design_ic_visibility=0x7f08009d;
  public static final int design_ic_visibility_off=0x7f08009e;
  public static final int design_password_eye=0x7f08009f;
  public static final int design_snackbar_background=0x7f0800a0;
  /**
   * The eight file_ entries occupy 0xa1 to 0xa8 in name order: folder, img, pdf, question, text,
   * text_web, tif, zip. A choice of icon by file kind has to name each field, because the IDs give
   * no usable arithmetic.
   */
  public static final int file_folder=0x7f0800a1;
  public static final int file_img=0x7f0800a2;
  public static final int file_pdf=0x7f0800a3;
  public static final int file_question=0x7f0800a4;
  public static final int file_text=0x7f0800a5;
  public static final int file_text_web=0x7f0800a6;
  public static final int file_tif=0x7f0800a7;
  public static final int file_zip=0x7f0800a8;
  public static final int finish_bg=0x7f0800a9;
  public static final int googleg_disabled_color_18=0x7f0800aa;
  public static final int googleg_standard_color_18=0x7f0800ab;
  public static final int home=0x7f0800ac;
  /**
   * The ic_ entries run from 0xad to 0xce by plain character comparison. For example,
   * ic_filter_list_white_24dp (0xb3) sits before ic_filter_none_white_48dp (0xb4) and
   * ic_filter_white_48dp (0xb5) because 'l' < 'n' < 'w'.
   */
  public static final int ic_add_white_24dp=0x7f0800ad;
  public static final int ic_animation_gif=0x7f0800ae;
  public static final int ic_brightness_6_white_24dp=0x7f0800af;
  public static final int ic_delete_sweep_white_24dp=0x7f0800b0;
  public static final int ic_delete_white_36dp=0x7f0800b1;
  public static final int ic_favorite_black_36dp=0x7f0800b2;
  public static final int ic_filter_list_white_24dp=0x7f0800b3;
  public static final int ic_filter_none_white_48dp=0x7f0800b4;
  public static final int ic_filter_white_48dp=0x7f0800b5;
  public static final int ic_get_app_white_24dp=0x7f0800b6;
  public static final int ic_help_outline_white_24dp=0x7f0800b7;
  public static final int ic_highlight_off_white_24dp=0x7f0800b8;
  public static final int ic_info_outline_white_24dp=0x7f0800b9;
  public static final int ic_laptop_white_24dp=0x7f0800ba;
  public static final int ic_launcher_background=0x7f0800bb;
  public static final int ic_launcher_foreground=0x7f0800bc;
  public static final int ic_local_grocery_store_white_24dp=0x7f0800bd;
  public static final int ic_mail_outline_white_24dp=0x7f0800be;
  public static final int ic_menu=0x7f0800bf;
  public static final int ic_menu_white_24dp=0x7f0800c0;
  public static final int ic_mode_edit_white_36dp=0x7f0800c1;
  public static final int ic_mtrl_chip_checked_black=0x7f0800c2;
  public static final int ic_mtrl_chip_checked_circle=0x7f0800c3;
  public static final int ic_mtrl_chip_close_circle=0x7f0800c4;
  public static final int ic_noti_main=0x7f0800c5;
  public static final int ic_play_circle_outline_48dp=0x7f0800c6;
  public static final int ic_router_white_24dp=0x7f0800c7;
  public static final int ic_search_white_24dp=0x7f0800c8;
  public static final int ic_settings_white_24dp=0x7f0800c9;
  public static final int ic_sort_white_24dp=0x7f0800ca;
  public static final int ic_store_white_24dp=0x7f0800cb;
  public static final int ic_system_update_black_36dp=0x7f0800cc;
  public static final int ic_visibility_white_24dp=0x7f0800cd;
  public static final int ic_volume_up_white_24dp=0x7f0800ce;
  /**
   * icon_find (0x7f0800cf) follows ic_volume_up_white_24dp (0x7f0800ce). Comparing "ic_" with
   * "ico" puts '_' (0x5F) before 'o' (0x6F), so every ic_ name precedes every icon_ name.
   */
  public static final int icon_find=0x7f0800cf;
  public static final int icon_find_disable=0x7f0800d0;
  /**
   * Left and right each have three IDs in the order plain, _disable, _select: icon_left is 0xd1 to
   * 0xd3 and icon_right is 0xd5 to 0xd7. icon_lock (0xd4) falls between them only because of its
   * spelling.
   */
  public static final int icon_left=0x7f0800d1;
  public static final int icon_left_disable=0x7f0800d2;
  public static final int icon_left_select=0x7f0800d3;
  public static final int icon_lock=0x7f0800d4;
  public static final int icon_right=0x7f0800d5;
  public static final int icon_right_disable=0x7f0800d6;
  public static final int icon_right_select=0x7f0800d7;
  public static final int icon_search_left_selector=0x7f0800d8;
  public static final int icon_search_right_selector=0x7f0800d9;
  public static final int list_select_color=0x7f0800da;
  public static final int main_edit=0x7f0800db;
  public static final int main_edit_on=0x7f0800dc;
  public static final int main_edit_pushed=0x7f0800dd;
  public static final int main_icon=0x7f0800de;
  public static final int main_menu=0x7f0800df;
  public static final int main_menu_pushed=0x7f0800e0;
  public static final int main_notice=0x7f0800e1;
  public static final int main_notice_new=0x7f0800e2;
  public static final int main_notice_pushed=0x7f0800e3;
  /**
   * The ten menu_ base names are each followed by their _pushed entry, from 0xe4 through 0xf7.
   * Each base therefore sits at an even index with its pushed form at base + 1, for example
   * menu_copy 0xec and menu_copy_pushed 0xed. That parity comes only from the current sort and
   * would shift if an entry were added earlier in the order.
   */
  public static final int menu_add=0x7f0800e4;
  public static final int menu_add_pushed=0x7f0800e5;
  public static final int menu_bluetooth=0x7f0800e6;
  public static final int menu_bluetooth_pushed=0x7f0800e7;
  public static final int menu_box_checked=0x7f0800e8;
  public static final int menu_box_checked_pushed=0x7f0800e9;
  public static final int menu_box_unchecked=0x7f0800ea;
  public static final int menu_box_unchecked_pushed=0x7f0800eb;
  public static final int menu_copy=0x7f0800ec;
  public static final int menu_copy_pushed=0x7f0800ed;
  public static final int menu_cut=0x7f0800ee;
  public static final int menu_cut_pushed=0x7f0800ef;
  public static final int menu_delete=0x7f0800f0;
  public static final int menu_delete_pushed=0x7f0800f1;
  public static final int menu_paste=0x7f0800f2;
  public static final int menu_paste_pushed=0x7f0800f3;
  public static final int menu_rename=0x7f0800f4;
  public static final int menu_rename_pushed=0x7f0800f5;
  public static final int menu_zip=0x7f0800f6;
  public static final int menu_zip_pushed=0x7f0800f7;
  public static final int micro_sd=0x7f0800f8;
  public static final int mtrl_snackbar_background=0x7f0800f9;
  public static final int mtrl_tabs_default_indicator=0x7f0800fa;
  public static final int navigation_empty_icon=0x7f0800fb;
  public static final int new_bg=0x7f0800fc;
  public static final int notification_action_background=0x7f0800fd;
  public static final int notification_bg=0x7f0800fe;
  public static final int notification_bg_low=0x7f0800ff;
  public static final int notification_bg_low_normal=0x7f080100;
  public static final int notification_bg_low_pressed=0x7f080101;
  public static final int notification_bg_normal=0x7f080102;
  public static final int notification_bg_normal_pressed=0x7f080103;
  public static final int notification_icon_background=0x7f080104;
  public static final int notification_template_icon_bg=0x7f080105;
  public static final int notification_template_icon_low_bg=0x7f080106;
  public static final int notification_tile_bg=0x7f080107;
  public static final int notify_panel_notification_icon_bg=0x7f080108;
  /**
   * The 15 novel_genre_border_ names use unpadded numbers, so string order differs from numeric
   * order. _0 is 0x109 and _1 is 0x10a, then _10 to _14 take 0x10b to 0x10f, and _2 to _9 take
   * 0x110 to 0x117. A genre index n cannot be turned into an ID by adding n to
   * novel_genre_border_0: for n = 2 that gives 0x10b, which is _10.
   */
  public static final int novel_genre_border_0=0x7f080109;
  public static final int novel_genre_border_1=0x7f08010a;
  public static final int novel_genre_border_10=0x7f08010b;
  public static final int novel_genre_border_11=0x7f08010c;
  public static final int novel_genre_border_12=0x7f08010d;
  public static final int novel_genre_border_13=0x7f08010e;
  public static final int novel_genre_border_14=0x7f08010f;
  public static final int novel_genre_border_2=0x7f080110;
  public static final int novel_genre_border_3=0x7f080111;
  public static final int novel_genre_border_4=0x7f080112;
  public static final int novel_genre_border_5=0x7f080113;
  public static final int novel_genre_border_6=0x7f080114;
  public static final int novel_genre_border_7=0x7f080115;
  public static final int novel_genre_border_8=0x7f080116;
  public static final int novel_genre_border_9=0x7f080117;
  public static final int photo_library_white=0x7f080118;
  public static final int ratingbar_red=0x7f080119;
  public static final int ratingbar_red_star_empty=0x7f08011a;
  public static final int ratingbar_red_star_full=0x7f08011b;
  /**
   * The selector_ entries span 0x11c to 0x13e, 35 names. Inside that range, the 13
   * selector_option_menu_ names take 0x127 to 0x133, and button_on follows button by the prefix
   * rule.
   */
  public static final int selector_button=0x7f08011c;
  public static final int selector_circle_button=0x7f08011d;
  public static final int selector_circle_menu=0x7f08011e;
  public static final int selector_circle_on=0x7f08011f;
  public static final int selector_filter=0x7f080120;
  public static final int selector_flat_button=0x7f080121;
  public static final int selector_link_text=0x7f080122;
  public static final int selector_list=0x7f080123;
  public static final int selector_list_item_delete=0x7f080124;
  public static final int selector_main_menu_button=0x7f080125;
  public static final int selector_notice=0x7f080126;
  public static final int selector_option_menu_add_dir=0x7f080127;
  public static final int selector_option_menu_allselect=0x7f080128;
  public static final int selector_option_menu_bluetooth=0x7f080129;
  public static final int selector_option_menu_button=0x7f08012a;
  public static final int selector_option_menu_button_on=0x7f08012b;
  public static final int selector_option_menu_copy=0x7f08012c;
  public static final int selector_option_menu_cut=0x7f08012d;
  public static final int selector_option_menu_delete=0x7f08012e;
  public static final int selector_option_menu_mail=0x7f08012f;
  public static final int selector_option_menu_paste=0x7f080130;
  public static final int selector_option_menu_rename=0x7f080131;
  public static final int selector_option_menu_unselect=0x7f080132;
  public static final int selector_option_menu_zip=0x7f080133;
  public static final int selector_tab=0x7f080134;
  public static final int selector_text=0x7f080135;
  public static final int selector_theme=0x7f080136;
  /**
   * selector_touch_area_next, none and prev (0x137 to 0x139) use the same three endings as the
   * border_touch_area_ bases, but they are separate IDs.
   */
  public static final int selector_touch_area_next=0x7f080137;
  public static final int selector_touch_area_none=0x7f080138;
  public static final int selector_touch_area_prev=0x7f080139;
  public static final int selector_trans_button=0x7f08013a;
  /**
   * selector_web_novel_theme1 to 4 (0x13b to 0x13e) use single digits, so theme n equals
   * selector_web_novel_theme1 + n - 1 for n from 1 to 4. A two-digit suffix such as 10 would sort
   * right after 1 and break that.
   */
  public static final int selector_web_novel_theme1=0x7f08013b;
  public static final int selector_web_novel_theme2=0x7f08013c;
  public static final int selector_web_novel_theme3=0x7f08013d;
  public static final int selector_web_novel_theme4=0x7f08013e;
  /**
   * The four tab_ IDs, 0x13f to 0x142, alternate between color and non-color names because
   * ordering looks only at spelling.
   */
  public static final int tab_list=0x7f08013f;
  public static final int tab_normal_back_color=0x7f080140;
  public static final int tab_recent=0x7f080141;
  public static final int tab_select_back_color=0x7f080142;
  public static final int theme_select=0x7f080143;
  public static final int title_bg=0x7f080144;
  public static final int tooltip_frame_dark=0x7f080145;
  public static final int tooltip_frame_light=0x7f080146;
  public static final int trans_color=0x7f080147;
  public static final int web_icon=0x7f080148;
  /**
   * web_novel_theme1 to 4 take the last four indices, 0x149 to 0x14c. Each is exactly 0x0e (14)
   * above its matching selector_web_novel_theme entry.
   */
  public static final int web_novel_theme1=0x7f080149;
  public static final int web_novel_theme2=0x7f08014a;
  public static final int web_novel_theme3=0x7f08014b;
  /**
   * Last entry: 0x7f08014c, decimal 2131231052, so the table holds (0x14c - 0x7) + 1 = 326 IDs.
   */
  public static final int web_novel_theme4=0x7f08014c;
}
