/*
 * Maps drawable resource names to the int IDs that Android resource calls accept. It does this
 * with 554 public static final int constants and has no behavior of its own. Other code passes a
 * field such as R$drawable.back to calls like ContextCompat.getDrawable or
 * ImageView.setImageResource, and the platform resolves that ID against the packaged resource
 * table. The values rise one step per field, from 0x7f080032 at the first field to 0x7f08025b at
 * the last, in the same order as the names. Nothing changes at run time and no call order applies,
 * because the class is only ever read.
 */
package com.norsalix.art.coloring.by.number;

/**
 * Being final, with a private constructor and only constant fields, the class cannot be subclassed
 * or instantiated, so its IDs are reachable only as static members. Each field is a compile-time
 * constant, so Java copies the literal value into every class that reads it instead of fetching it
 * from here. A changed value therefore reaches those readers only when they are rebuilt alongside
 * it; a stale copy would point at whatever drawable now holds the old number.
 */
public final class R$drawable {
  /**
   * Read as a platform resource ID laid out as 0xPPTTEEEE, 0x7f080032 splits into package byte
   * 0x7f, type byte 0x08 and entry index 0x0032, which is 50. Every field in the class shares the
   * upper half 0x7f08 and differs only in the low 16 bits, so this first field holds the lowest
   * entry index here.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080032;

  /**
   * Each field takes the entry index one above the field before it: 0x7f080032 was index 50, so
   * this is 0x7f080033, index 51. The value order therefore matches the name order, and comparing
   * two IDs with < gives the same answer as comparing their positions in this list.
   */
  public static final int abc_action_bar_item_background_material = 0x7f080033;

  public static final int abc_btn_borderless_material = 0x7f080034;

  public static final int abc_btn_check_material = 0x7f080035;

  public static final int abc_btn_check_material_anim = 0x7f080036;

  /**
   * The zero-padded suffixes keep text order equal to numeric order. "000" sorts before "015"
   * character by character, so the value 0x7f080037 comes before 0x7f080038. Without padding, a
   * suffix "15" would sort ahead of "5", because '1' is below '5'.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080037;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080038;

  public static final int abc_btn_colored_material = 0x7f080039;

  public static final int abc_btn_default_mtrl_shape = 0x7f08003a;

  public static final int abc_btn_radio_material = 0x7f08003b;

  public static final int abc_btn_radio_material_anim = 0x7f08003c;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003d;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003e;

  /**
   * The same padding rule holds for these five-digit suffixes: "00001" and "00012" agree up to the
   * fourth character, where '0' is below '1'. That puts 0x7f08003f ahead of 0x7f080040, and the
   * value steps across the hex digit boundary from ...3f to ...40 without a gap.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003f;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080040;

  public static final int abc_cab_background_internal_bg = 0x7f080041;

  public static final int abc_cab_background_top_material = 0x7f080042;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080043;

  public static final int abc_control_background_material = 0x7f080044;

  public static final int abc_dialog_material_background = 0x7f080045;

  public static final int abc_edit_text_material = 0x7f080046;

  public static final int abc_ic_ab_back_material = 0x7f080047;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080048;

  public static final int abc_ic_clear_material = 0x7f080049;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004a;

  public static final int abc_ic_go_search_api_material = 0x7f08004b;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004c;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004d;

  public static final int abc_ic_menu_overflow_material = 0x7f08004e;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004f;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080050;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080051;

  public static final int abc_ic_search_api_material = 0x7f080052;

  public static final int abc_ic_voice_search_api_material = 0x7f080053;

  public static final int abc_item_background_holo_dark = 0x7f080054;

  public static final int abc_item_background_holo_light = 0x7f080055;

  public static final int abc_list_divider_material = 0x7f080056;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080057;

  public static final int abc_list_focused_holo = 0x7f080058;

  public static final int abc_list_longpressed_holo = 0x7f080059;

  public static final int abc_list_pressed_holo_dark = 0x7f08005a;

  public static final int abc_list_pressed_holo_light = 0x7f08005b;

  /**
   * A resource name becomes a field name unchanged, so every name must be a legal Java identifier:
   * letters, digits and underscores, not starting with a digit. Long names like this one cost
   * nothing at run time, because only the int value travels into the code that reads the field.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08005c;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08005d;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08005e;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08005f;

  public static final int abc_list_selector_holo_dark = 0x7f080060;

  public static final int abc_list_selector_holo_light = 0x7f080061;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080062;

  public static final int abc_popup_background_mtrl_mult = 0x7f080063;

  public static final int abc_ratingbar_indicator_material = 0x7f080064;

  public static final int abc_ratingbar_material = 0x7f080065;

  public static final int abc_ratingbar_small_material = 0x7f080066;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080067;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080068;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080069;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08006a;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08006b;

  public static final int abc_seekbar_thumb_material = 0x7f08006c;

  public static final int abc_seekbar_tick_mark_material = 0x7f08006d;

  public static final int abc_seekbar_track_material = 0x7f08006e;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08006f;

  public static final int abc_spinner_textfield_background_material = 0x7f080070;

  /**
   * Code that turns an ID back into a name by walking R$drawable.class.getFields() gets exactly
   * one answer per value, because no two fields here share a number. If two names held one value,
   * that reverse lookup would depend on field iteration order, which Java reflection does not fix.
   */
  public static final int abc_star_black_48dp = 0x7f080071;

  public static final int abc_star_half_black_48dp = 0x7f080072;

  public static final int abc_switch_thumb_material = 0x7f080073;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080074;

  public static final int abc_tab_indicator_material = 0x7f080075;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080076;

  public static final int abc_text_cursor_material = 0x7f080077;

  public static final int abc_text_select_handle_left_mtrl = 0x7f080078;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080079;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08007a;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08007b;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f08007c;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007d;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007e;

  public static final int abc_textfield_search_material = 0x7f08007f;

  public static final int abc_vector_test = 0x7f080080;

  public static final int admob_close_button_black_circle_white_cross = 0x7f080081;

  public static final int admob_close_button_white_circle_black_cross = 0x7f080082;

  public static final int admob_close_button_white_cross = 0x7f080083;

  public static final int applovin_creative_debugger_report_ad_rounded_button = 0x7f080084;

  public static final int applovin_ic_baseline_add_circle_outline = 0x7f080085;

  public static final int applovin_ic_check_mark_bordered = 0x7f080086;

  public static final int applovin_ic_check_mark_borderless = 0x7f080087;

  public static final int applovin_ic_disclosure_arrow = 0x7f080088;

  public static final int applovin_ic_mediation_adjoe = 0x7f080089;

  public static final int applovin_ic_mediation_admob = 0x7f08008a;

  public static final int applovin_ic_mediation_amazon_marketplace = 0x7f08008b;

  public static final int applovin_ic_mediation_applovin = 0x7f08008c;

  public static final int applovin_ic_mediation_bidmachine = 0x7f08008d;

  public static final int applovin_ic_mediation_bigo = 0x7f08008e;

  public static final int applovin_ic_mediation_chartboost = 0x7f08008f;

  public static final int applovin_ic_mediation_facebook = 0x7f080090;

  public static final int applovin_ic_mediation_fyber = 0x7f080091;

  public static final int applovin_ic_mediation_google_ad_manager = 0x7f080092;

  public static final int applovin_ic_mediation_inmobi = 0x7f080093;

  public static final int applovin_ic_mediation_ironsource = 0x7f080094;

  public static final int applovin_ic_mediation_line = 0x7f080095;

  public static final int applovin_ic_mediation_linkedin = 0x7f080096;

  public static final int applovin_ic_mediation_mintegral = 0x7f080097;

  public static final int applovin_ic_mediation_mobilefuse = 0x7f080098;

  public static final int applovin_ic_mediation_moloco = 0x7f080099;

  public static final int applovin_ic_mediation_mytarget = 0x7f08009a;

  public static final int applovin_ic_mediation_ogury_presage = 0x7f08009b;

  public static final int applovin_ic_mediation_pangle = 0x7f08009c;

  public static final int applovin_ic_mediation_placeholder = 0x7f08009d;

  public static final int applovin_ic_mediation_pubmatic = 0x7f08009e;

  public static final int applovin_ic_mediation_smaato = 0x7f08009f;

  public static final int applovin_ic_mediation_tiktok = 0x7f0800a0;

  public static final int applovin_ic_mediation_unity = 0x7f0800a1;

  public static final int applovin_ic_mediation_verve = 0x7f0800a2;

  public static final int applovin_ic_mediation_vungle = 0x7f0800a3;

  public static final int applovin_ic_mediation_yandex = 0x7f0800a4;

  public static final int applovin_ic_mediation_yso = 0x7f0800a5;

  public static final int applovin_ic_mute_to_unmute = 0x7f0800a6;

  public static final int applovin_ic_pause_icon = 0x7f0800a7;

  public static final int applovin_ic_play_icon = 0x7f0800a8;

  public static final int applovin_ic_privacy_icon = 0x7f0800a9;

  public static final int applovin_ic_privacy_icon_layered_list = 0x7f0800aa;

  public static final int applovin_ic_replay_icon = 0x7f0800ab;

  public static final int applovin_ic_unmute_to_mute = 0x7f0800ac;

  public static final int applovin_ic_warning = 0x7f0800ad;

  public static final int applovin_ic_warning_outline = 0x7f0800ae;

  public static final int applovin_ic_white_small = 0x7f0800af;

  public static final int applovin_ic_x_mark = 0x7f0800b0;

  public static final int applovin_mediation_debugger_switch_thumb = 0x7f0800b1;

  public static final int applovin_mediation_debugger_switch_track = 0x7f0800b2;

  public static final int applovin_rounded_black_background = 0x7f0800b3;

  public static final int applovin_rounded_button = 0x7f0800b4;

  public static final int applovin_rounded_text_view_border = 0x7f0800b5;

  public static final int avd_hide_password = 0x7f0800b6;

  public static final int avd_show_password = 0x7f0800b7;

  /**
   * Because this field is a constant expression, it may serve as a case label in a switch over an
   * int resource ID. Java rejects a switch with two equal labels, and that cannot happen with
   * fields from this class, since every value is distinct.
   */
  public static final int back = 0x7f0800b8;

  public static final int browser_back = 0x7f0800b9;

  public static final int browser_back_disabled = 0x7f0800ba;

  public static final int browser_background = 0x7f0800bb;

  public static final int browser_background_selector = 0x7f0800bc;

  public static final int browser_backward_selector = 0x7f0800bd;

  public static final int browser_bottom_button_layout_bg = 0x7f0800be;

  public static final int browser_circle_close = 0x7f0800bf;

  public static final int browser_close = 0x7f0800c0;

  public static final int browser_core_lock = 0x7f0800c1;

  public static final int browser_core_refresh = 0x7f0800c2;

  public static final int browser_forward = 0x7f0800c3;

  public static final int browser_forward_disabled = 0x7f0800c4;

  public static final int browser_forward_selector = 0x7f0800c5;

  public static final int browser_open_in_browser = 0x7f0800c6;

  public static final int browser_progress_bar = 0x7f0800c7;

  public static final int browser_secure_connection = 0x7f0800c8;

  public static final int browser_top_button_layout_bg = 0x7f0800c9;

  public static final int btn_checkbox_checked_mtrl = 0x7f0800ca;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800cb;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800cc;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800cd;

  public static final int btn_radio_off_mtrl = 0x7f0800ce;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800cf;

  public static final int btn_radio_on_mtrl = 0x7f0800d0;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800d1;

  public static final int capture_back = 0x7f0800d2;

  public static final int circle_progress_background = 0x7f0800d3;

  public static final int circular_shape = 0x7f0800d4;

  public static final int close_card_button = 0x7f0800d5;

  /**
   * The offset from the first entry gives a field's position in the list. This value is
   * 0x7f0800d6, entry index 214, and 214 minus the starting index 50 is 164, so 164 fields come
   * before it.
   */
  public static final int com_facebook_auth_dialog_background = 0x7f0800d6;

  public static final int com_facebook_auth_dialog_cancel_background = 0x7f0800d7;

  public static final int com_facebook_auth_dialog_header_background = 0x7f0800d8;

  public static final int com_facebook_button_background = 0x7f0800d9;

  public static final int com_facebook_button_icon = 0x7f0800da;

  public static final int com_facebook_button_like_background = 0x7f0800db;

  public static final int com_facebook_button_like_icon_selected = 0x7f0800dc;

  public static final int com_facebook_close = 0x7f0800dd;

  public static final int com_facebook_favicon_blue = 0x7f0800de;

  public static final int com_facebook_profile_picture_blank_portrait = 0x7f0800df;

  public static final int com_facebook_profile_picture_blank_square = 0x7f0800e0;

  public static final int com_facebook_tooltip_black_background = 0x7f0800e1;

  public static final int com_facebook_tooltip_black_bottomnub = 0x7f0800e2;

  public static final int com_facebook_tooltip_black_topnub = 0x7f0800e3;

  public static final int com_facebook_tooltip_black_xout = 0x7f0800e4;

  public static final int com_facebook_tooltip_blue_background = 0x7f0800e5;

  public static final int com_facebook_tooltip_blue_bottomnub = 0x7f0800e6;

  public static final int com_facebook_tooltip_blue_topnub = 0x7f0800e7;

  public static final int com_facebook_tooltip_blue_xout = 0x7f0800e8;

  public static final int common_btn_1_grey = 0x7f0800e9;

  public static final int common_btn_1_normal = 0x7f0800ea;

  public static final int common_btn_1_pressed = 0x7f0800eb;

  public static final int common_btn_2_normal = 0x7f0800ec;

  public static final int common_btn_2_pressed = 0x7f0800ed;

  public static final int common_btn_close_normal = 0x7f0800ee;

  public static final int common_btn_close_pressed = 0x7f0800ef;

  public static final int common_btn_delete_normal = 0x7f0800f0;

  public static final int common_btn_delete_pressed = 0x7f0800f1;

  public static final int common_full_open_on_phone = 0x7f0800f2;

  public static final int common_google_signin_btn_icon_dark = 0x7f0800f3;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800f4;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800f5;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800f6;

  public static final int common_google_signin_btn_icon_disabled = 0x7f0800f7;

  public static final int common_google_signin_btn_icon_light = 0x7f0800f8;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f0800f9;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f0800fa;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800fb;

  public static final int common_google_signin_btn_text_dark = 0x7f0800fc;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f0800fd;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f0800fe;

  /**
   * This field ends the run of two-digit entry indexes at 0x7f0800ff, which is index 255.
   */
  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800ff;

  /**
   * Adding one to 0x7f0800ff carries into the next hex digit and gives 0x7f080100, index 256, so
   * the sequence continues without a break across the byte boundary.
   */
  public static final int common_google_signin_btn_text_disabled = 0x7f080100;

  public static final int common_google_signin_btn_text_light = 0x7f080101;

  public static final int common_google_signin_btn_text_light_focused = 0x7f080102;

  public static final int common_google_signin_btn_text_light_normal = 0x7f080103;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f080104;

  public static final int common_pic_base_1 = 0x7f080105;

  public static final int common_pic_cursor = 0x7f080106;

  public static final int common_pic_input_base_1 = 0x7f080107;

  public static final int common_pic_input_line = 0x7f080108;

  public static final int common_pic_loading = 0x7f080109;

  public static final int common_pic_loading_base = 0x7f08010a;

  public static final int common_pic_logo_1 = 0x7f08010b;

  public static final int common_pic_logo_2 = 0x7f08010c;

  public static final int common_pic_toast_base_1 = 0x7f08010d;

  public static final int common_pic_toast_base_2 = 0x7f08010e;

  /**
   * Names sort by character code, not by word. Here "dd__account..." and "dd_account..." match for
   * three characters, and at the fourth '_' (0x5F) is below 'a' (0x61). Every name with the
   * doubled underscore therefore comes before the plain one at 0x7f080115, even though the plain
   * one looks shorter.
   */
  public static final int dd__account_cancel_button = 0x7f08010f;

  public static final int dd__account_confirm_normal_button = 0x7f080110;

  public static final int dd__close_icon = 0x7f080111;

  public static final int dd__dialog_back = 0x7f080112;

  public static final int dd__editer_bg = 0x7f080113;

  public static final int dd__refresh = 0x7f080114;

  public static final int dd_account_login_main_bg = 0x7f080115;

  public static final int design_fab_background = 0x7f080116;

  public static final int design_ic_visibility = 0x7f080117;

  public static final int design_ic_visibility_off = 0x7f080118;

  public static final int design_password_eye = 0x7f080119;

  public static final int design_snackbar_background = 0x7f08011a;

  public static final int fb__account_login_welcome_bg = 0x7f08011b;

  public static final int googleg_disabled_color_18 = 0x7f08011c;

  public static final int googleg_standard_color_18 = 0x7f08011d;

  public static final int ia_bg_circle_overlay = 0x7f08011e;

  public static final int ia_bg_green = 0x7f08011f;

  public static final int ia_bg_text_overlay = 0x7f080120;

  public static final int ia_circle_overlay_bg = 0x7f080121;

  public static final int ia_close = 0x7f080122;

  public static final int ia_collapse = 0x7f080123;

  public static final int ia_digital_turbine_logo = 0x7f080124;

  public static final int ia_expand = 0x7f080125;

  public static final int ia_fyber_clip_drawable = 0x7f080126;

  public static final int ia_fyber_info_button = 0x7f080127;

  public static final int ia_ib_background = 0x7f080128;

  public static final int ia_ib_close = 0x7f080129;

  public static final int ia_ib_left_arrow = 0x7f08012a;

  public static final int ia_ib_refresh = 0x7f08012b;

  public static final int ia_ib_right_arrow = 0x7f08012c;

  public static final int ia_ib_unleft_arrow = 0x7f08012d;

  public static final int ia_ib_unright_arrow = 0x7f08012e;

  public static final int ia_mute = 0x7f08012f;

  public static final int ia_play = 0x7f080130;

  public static final int ia_progress_bar_drawable = 0x7f080131;

  public static final int ia_round_overlay_bg = 0x7f080132;

  public static final int ia_round_overlay_bg_fyber = 0x7f080133;

  public static final int ia_round_overlay_bg_with_close = 0x7f080134;

  public static final int ia_sel_expand_collapse = 0x7f080135;

  public static final int ia_sel_mute = 0x7f080136;

  public static final int ia_unmute = 0x7f080137;

  public static final int ic_arrow_back_black_24 = 0x7f080138;

  public static final int ic_arrow_down_24dp = 0x7f080139;

  public static final int ic_call_answer = 0x7f08013a;

  public static final int ic_call_answer_low = 0x7f08013b;

  public static final int ic_call_answer_video = 0x7f08013c;

  public static final int ic_call_answer_video_low = 0x7f08013d;

  public static final int ic_call_decline = 0x7f08013e;

  public static final int ic_call_decline_low = 0x7f08013f;

  public static final int ic_clear_black_24 = 0x7f080140;

  public static final int ic_clock_black_24dp = 0x7f080141;

  public static final int ic_human = 0x7f080142;

  public static final int ic_keyboard_black_24dp = 0x7f080143;

  /**
   * The same character-code order puts "ic_m3_" ahead of "ic_mtrl_": after "ic_m" the next
   * characters are '3' (0x33) and 't' (0x74), so the three m3 names take the lower values
   * 0x7f080144 to 0x7f080146.
   */
  public static final int ic_m3_chip_check = 0x7f080144;

  public static final int ic_m3_chip_checked_circle = 0x7f080145;

  public static final int ic_m3_chip_close = 0x7f080146;

  public static final int ic_mtrl_checked_circle = 0x7f080147;

  public static final int ic_mtrl_chip_checked_black = 0x7f080148;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080149;

  public static final int ic_mtrl_chip_close_circle = 0x7f08014a;

  public static final int ic_other_sign_in = 0x7f08014b;

  public static final int ic_passkey = 0x7f08014c;

  public static final int ic_password = 0x7f08014d;

  public static final int ic_search_black_24 = 0x7f08014e;

  public static final int im_back = 0x7f08014f;

  public static final int im_close_button = 0x7f080150;

  public static final int im_close_icon = 0x7f080151;

  public static final int im_close_transparent = 0x7f080152;

  public static final int im_forward_active = 0x7f080153;

  public static final int im_forward_inactive = 0x7f080154;

  public static final int im_mute = 0x7f080155;

  public static final int im_pause = 0x7f080156;

  public static final int im_play = 0x7f080157;

  public static final int im_refresh = 0x7f080158;

  public static final int im_unmute = 0x7f080159;

  /**
   * No field in the class equals 0, the value the platform reserves for "no resource"
   * (Resources.ID_NULL). Any of these IDs can be passed where a real drawable is required, and
   * code can still use 0 to mean "none" without clashing with a field here.
   */
  public static final int indeterminate_static = 0x7f08015a;

  public static final int launch_layer = 0x7f08015b;

  public static final int m3_avd_hide_password = 0x7f08015c;

  public static final int m3_avd_show_password = 0x7f08015d;

  public static final int m3_bottom_sheet_drag_handle = 0x7f08015e;

  public static final int m3_password_eye = 0x7f08015f;

  public static final int m3_popupmenu_background_overlay = 0x7f080160;

  public static final int m3_radiobutton_ripple = 0x7f080161;

  public static final int m3_selection_control_ripple = 0x7f080162;

  public static final int m3_tabs_background = 0x7f080163;

  public static final int m3_tabs_line_indicator = 0x7f080164;

  public static final int m3_tabs_rounded_line_indicator = 0x7f080165;

  public static final int m3_tabs_transparent_background = 0x7f080166;

  /**
   * Resources.getIdentifier with a name such as "mask", the type "drawable" and the app's package
   * finds this same value at run time by reading the resource table, not this class. That path
   * returns 0 when the name is absent, whereas a misspelled field name fails to compile.
   */
  public static final int mask = 0x7f080167;

  public static final int material_cursor_drawable = 0x7f080168;

  public static final int material_ic_calendar_black_24dp = 0x7f080169;

  public static final int material_ic_clear_black_24dp = 0x7f08016a;

  public static final int material_ic_edit_black_24dp = 0x7f08016b;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08016c;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08016d;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08016e;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08016f;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080170;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080171;

  public static final int mbridge_arrow_down_white = 0x7f080172;

  public static final int mbridge_arrow_down_white_blackbg = 0x7f080173;

  public static final int mbridge_arrow_up_black = 0x7f080174;

  public static final int mbridge_arrow_up_white = 0x7f080175;

  public static final int mbridge_banner_close = 0x7f080176;

  public static final int mbridge_bottom_media_control = 0x7f080177;

  public static final int mbridge_cm_alertview_bg = 0x7f080178;

  public static final int mbridge_cm_alertview_cancel_bg = 0x7f080179;

  public static final int mbridge_cm_alertview_cancel_bg_nor = 0x7f08017a;

  public static final int mbridge_cm_alertview_cancel_bg_pressed = 0x7f08017b;

  public static final int mbridge_cm_alertview_confirm_bg = 0x7f08017c;

  public static final int mbridge_cm_alertview_confirm_bg_nor = 0x7f08017d;

  public static final int mbridge_cm_alertview_confirm_bg_pressed = 0x7f08017e;

  public static final int mbridge_cm_backward = 0x7f08017f;

  public static final int mbridge_cm_backward_disabled = 0x7f080180;

  public static final int mbridge_cm_backward_nor = 0x7f080181;

  public static final int mbridge_cm_backward_selected = 0x7f080182;

  public static final int mbridge_cm_browser = 0x7f080183;

  public static final int mbridge_cm_btn_shake = 0x7f080184;

  public static final int mbridge_cm_circle_50black = 0x7f080185;

  public static final int mbridge_cm_end_animation = 0x7f080186;

  public static final int mbridge_cm_exits = 0x7f080187;

  public static final int mbridge_cm_exits_nor = 0x7f080188;

  public static final int mbridge_cm_exits_selected = 0x7f080189;

  public static final int mbridge_cm_feedback_btn_bg = 0x7f08018a;

  public static final int mbridge_cm_feedback_choice_btn_bg = 0x7f08018b;

  public static final int mbridge_cm_feedback_choice_btn_bg_nor = 0x7f08018c;

  public static final int mbridge_cm_feedback_choice_btn_bg_pressed = 0x7f08018d;

  public static final int mbridge_cm_feedback_dialog_view_bg = 0x7f08018e;

  public static final int mbridge_cm_feedback_dialog_view_btn_bg = 0x7f08018f;

  public static final int mbridge_cm_forward = 0x7f080190;

  public static final int mbridge_cm_forward_disabled = 0x7f080191;

  public static final int mbridge_cm_forward_nor = 0x7f080192;

  public static final int mbridge_cm_forward_selected = 0x7f080193;

  public static final int mbridge_cm_head = 0x7f080194;

  public static final int mbridge_cm_highlight = 0x7f080195;

  public static final int mbridge_cm_progress = 0x7f080196;

  public static final int mbridge_cm_progress_drawable = 0x7f080197;

  public static final int mbridge_cm_progress_icon = 0x7f080198;

  public static final int mbridge_cm_refresh = 0x7f080199;

  public static final int mbridge_cm_refresh_nor = 0x7f08019a;

  public static final int mbridge_cm_refresh_selected = 0x7f08019b;

  public static final int mbridge_cm_tail = 0x7f08019c;

  public static final int mbridge_demo_star_nor = 0x7f08019d;

  public static final int mbridge_demo_star_sel = 0x7f08019e;

  public static final int mbridge_finger_media_control = 0x7f08019f;

  public static final int mbridge_icon_click_circle = 0x7f0801a0;

  public static final int mbridge_icon_click_hand = 0x7f0801a1;

  public static final int mbridge_icon_play_bg = 0x7f0801a2;

  public static final int mbridge_interstitial_close = 0x7f0801a3;

  public static final int mbridge_interstitial_over = 0x7f0801a4;

  public static final int mbridge_native_advanced_close_icon = 0x7f0801a5;

  public static final int mbridge_native_bg_loading_camera = 0x7f0801a6;

  public static final int mbridge_nativex_close = 0x7f0801a7;

  public static final int mbridge_nativex_cta_land_nor = 0x7f0801a8;

  public static final int mbridge_nativex_cta_land_pre = 0x7f0801a9;

  public static final int mbridge_nativex_cta_por_nor = 0x7f0801aa;

  public static final int mbridge_nativex_cta_por_pre = 0x7f0801ab;

  public static final int mbridge_nativex_full_land_close = 0x7f0801ac;

  public static final int mbridge_nativex_full_protial_close = 0x7f0801ad;

  public static final int mbridge_nativex_fullview_background = 0x7f0801ae;

  public static final int mbridge_nativex_pause = 0x7f0801af;

  public static final int mbridge_nativex_play = 0x7f0801b0;

  public static final int mbridge_nativex_play_bg = 0x7f0801b1;

  public static final int mbridge_nativex_play_progress = 0x7f0801b2;

  public static final int mbridge_nativex_sound1 = 0x7f0801b3;

  public static final int mbridge_nativex_sound2 = 0x7f0801b4;

  public static final int mbridge_nativex_sound3 = 0x7f0801b5;

  public static final int mbridge_nativex_sound4 = 0x7f0801b6;

  public static final int mbridge_nativex_sound5 = 0x7f0801b7;

  public static final int mbridge_nativex_sound6 = 0x7f0801b8;

  public static final int mbridge_nativex_sound7 = 0x7f0801b9;

  public static final int mbridge_nativex_sound8 = 0x7f0801ba;

  /**
   * Digits sort before the underscore: "sound8" and "sound_animation" first differ where '8'
   * (0x38) meets '_' (0x5F). So the eight numbered names take 0x7f0801b3 through 0x7f0801ba,
   * before this one at 0x7f0801bb.
   */
  public static final int mbridge_nativex_sound_animation = 0x7f0801bb;

  public static final int mbridge_nativex_sound_bg = 0x7f0801bc;

  public static final int mbridge_nativex_sound_close = 0x7f0801bd;

  public static final int mbridge_nativex_sound_open = 0x7f0801be;

  public static final int mbridge_order_layout_list_bg = 0x7f0801bf;

  public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 0x7f0801c0;

  public static final int mbridge_reward_close = 0x7f0801c1;

  public static final int mbridge_reward_close_ec = 0x7f0801c2;

  public static final int mbridge_reward_end_card_shape_bg = 0x7f0801c3;

  public static final int mbridge_reward_end_close_shape_oval = 0x7f0801c4;

  public static final int mbridge_reward_end_land_shape = 0x7f0801c5;

  public static final int mbridge_reward_end_pager_logo = 0x7f0801c6;

  public static final int mbridge_reward_end_shape_oval = 0x7f0801c7;

  public static final int mbridge_reward_flag_cn = 0x7f0801c8;

  public static final int mbridge_reward_flag_en = 0x7f0801c9;

  public static final int mbridge_reward_more_offer_default_bg = 0x7f0801ca;

  public static final int mbridge_reward_notice = 0x7f0801cb;

  public static final int mbridge_reward_popview_close = 0x7f0801cc;

  public static final int mbridge_reward_shape_choice = 0x7f0801cd;

  public static final int mbridge_reward_shape_choice_rl = 0x7f0801ce;

  public static final int mbridge_reward_shape_end_pager = 0x7f0801cf;

  public static final int mbridge_reward_shape_mf_selector = 0x7f0801d0;

  public static final int mbridge_reward_shape_mof_like_normal = 0x7f0801d1;

  public static final int mbridge_reward_shape_mof_like_pressed = 0x7f0801d2;

  public static final int mbridge_reward_shape_order = 0x7f0801d3;

  public static final int mbridge_reward_shape_order_history = 0x7f0801d4;

  public static final int mbridge_reward_shape_progress = 0x7f0801d5;

  public static final int mbridge_reward_shape_videoend_buttonbg = 0x7f0801d6;

  public static final int mbridge_reward_sound_close = 0x7f0801d7;

  public static final int mbridge_reward_sound_open = 0x7f0801d8;

  public static final int mbridge_reward_two_title_arabia_land = 0x7f0801d9;

  public static final int mbridge_reward_two_title_arabia_por = 0x7f0801da;

  public static final int mbridge_reward_two_title_en_land = 0x7f0801db;

  public static final int mbridge_reward_two_title_en_por = 0x7f0801dc;

  public static final int mbridge_reward_two_title_france_land = 0x7f0801dd;

  public static final int mbridge_reward_two_title_france_por = 0x7f0801de;

  public static final int mbridge_reward_two_title_germany_land = 0x7f0801df;

  public static final int mbridge_reward_two_title_germany_por = 0x7f0801e0;

  public static final int mbridge_reward_two_title_japan_land = 0x7f0801e1;

  public static final int mbridge_reward_two_title_japan_por = 0x7f0801e2;

  public static final int mbridge_reward_two_title_korea_land = 0x7f0801e3;

  public static final int mbridge_reward_two_title_korea_por = 0x7f0801e4;

  public static final int mbridge_reward_two_title_russian_land = 0x7f0801e5;

  public static final int mbridge_reward_two_title_russian_por = 0x7f0801e6;

  public static final int mbridge_reward_two_title_zh = 0x7f0801e7;

  public static final int mbridge_reward_two_title_zh_trad = 0x7f0801e8;

  /**
   * Subtracting 0x7f080000 from a value leaves its entry index. Here 0x7f0801e9 minus 0x7f080000
   * is 0x1e9, which is 489.
   */
  public static final int mbridge_reward_user = 0x7f0801e9;

  public static final int mbridge_reward_vast_end_close = 0x7f0801ea;

  public static final int mbridge_reward_vast_end_ok = 0x7f0801eb;

  public static final int mbridge_reward_video_icon = 0x7f0801ec;

  public static final int mbridge_reward_video_progress_bg = 0x7f0801ed;

  public static final int mbridge_reward_video_progressbar_bg = 0x7f0801ee;

  public static final int mbridge_reward_video_time_count_num_bg = 0x7f0801ef;

  public static final int mbridge_shape_btn = 0x7f0801f0;

  public static final int mbridge_shape_corners_bg = 0x7f0801f1;

  public static final int mbridge_shape_line = 0x7f0801f2;

  public static final int mbridge_shape_splash_circle_14 = 0x7f0801f3;

  public static final int mbridge_shape_splash_corners_14 = 0x7f0801f4;

  public static final int mbridge_shape_splash_rightbottom_corners_10 = 0x7f0801f5;

  public static final int mbridge_slide_hand = 0x7f0801f6;

  public static final int mbridge_slide_rightarrow = 0x7f0801f7;

  public static final int mbridge_splash_ad_right_bottom_corner_en = 0x7f0801f8;

  public static final int mbridge_splash_ad_right_bottom_corner_zh = 0x7f0801f9;

  public static final int mbridge_splash_btn_arrow_right = 0x7f0801fa;

  public static final int mbridge_splash_btn_circle = 0x7f0801fb;

  public static final int mbridge_splash_btn_finger = 0x7f0801fc;

  public static final int mbridge_splash_btn_go = 0x7f0801fd;

  public static final int mbridge_splash_btn_light = 0x7f0801fe;

  /**
   * This field closes the 0x1xx range at 0x7f0801ff, entry index 511.
   */
  public static final int mbridge_splash_button_bg_gray = 0x7f0801ff;

  /**
   * One past 0x7f0801ff carries into 0x7f080200, index 512, and the next field continues at
   * 0x7f080201 with no gap.
   */
  public static final int mbridge_splash_button_bg_gray_55 = 0x7f080200;

  public static final int mbridge_splash_button_bg_green = 0x7f080201;

  public static final int mbridge_splash_close_bg = 0x7f080202;

  public static final int mbridge_splash_m_circle = 0x7f080203;

  public static final int mbridge_splash_notice = 0x7f080204;

  public static final int mbridge_splash_pop_ad = 0x7f080205;

  public static final int mbridge_splash_pop_ad_en = 0x7f080206;

  public static final int mbridge_splash_popview_close = 0x7f080207;

  public static final int mbridge_splash_popview_default = 0x7f080208;

  public static final int mbridge_video_common_full_star = 0x7f080209;

  public static final int mbridge_video_common_full_while_star = 0x7f08020a;

  public static final int mbridge_video_common_half_star = 0x7f08020b;

  public static final int mraid_close = 0x7f08020c;

  public static final int mtrl_bottomsheet_drag_handle = 0x7f08020d;

  public static final int mtrl_checkbox_button = 0x7f08020e;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08020f;

  public static final int mtrl_checkbox_button_icon = 0x7f080210;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080211;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080212;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080213;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080214;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080215;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080216;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080217;

  public static final int mtrl_dialog_background = 0x7f080218;

  public static final int mtrl_dropdown_arrow = 0x7f080219;

  public static final int mtrl_ic_arrow_drop_down = 0x7f08021a;

  public static final int mtrl_ic_arrow_drop_up = 0x7f08021b;

  public static final int mtrl_ic_cancel = 0x7f08021c;

  public static final int mtrl_ic_check_mark = 0x7f08021d;

  public static final int mtrl_ic_checkbox_checked = 0x7f08021e;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f08021f;

  public static final int mtrl_ic_error = 0x7f080220;

  public static final int mtrl_ic_indeterminate = 0x7f080221;

  public static final int mtrl_navigation_bar_item_background = 0x7f080222;

  public static final int mtrl_popupmenu_background = 0x7f080223;

  public static final int mtrl_popupmenu_background_overlay = 0x7f080224;

  public static final int mtrl_switch_thumb = 0x7f080225;

  public static final int mtrl_switch_thumb_checked = 0x7f080226;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f080227;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080228;

  public static final int mtrl_switch_thumb_pressed = 0x7f080229;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f08022a;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08022b;

  public static final int mtrl_switch_thumb_unchecked = 0x7f08022c;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08022d;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08022e;

  public static final int mtrl_switch_track = 0x7f08022f;

  public static final int mtrl_switch_track_decoration = 0x7f080230;

  public static final int mtrl_tabs_default_indicator = 0x7f080231;

  /**
   * The largest value here, 0x7f08025b, is below Integer.MAX_VALUE (0x7fffffff), so every ID is a
   * positive int. Comparing or sorting them as signed ints gives the same order as comparing them
   * unsigned.
   */
  public static final int navigation_empty_icon = 0x7f080232;

  public static final int notification_action_background = 0x7f080233;

  public static final int notification_bg = 0x7f080234;

  public static final int notification_bg_low = 0x7f080235;

  public static final int notification_bg_low_normal = 0x7f080236;

  public static final int notification_bg_low_pressed = 0x7f080237;

  public static final int notification_bg_normal = 0x7f080238;

  public static final int notification_bg_normal_pressed = 0x7f080239;

  public static final int notification_icon_background = 0x7f08023a;

  public static final int notification_oversize_large_icon_bg = 0x7f08023b;

  public static final int notification_template_icon_bg = 0x7f08023c;

  public static final int notification_template_icon_low_bg = 0x7f08023d;

  public static final int notification_tile_bg = 0x7f08023e;

  public static final int notify_panel_notification_icon_bg = 0x7f08023f;

  public static final int offline_dialog_background = 0x7f080240;

  public static final int offline_dialog_default_icon_42dp = 0x7f080241;

  public static final int open_url_background = 0x7f080242;

  /**
   * Reading one of these fields from other code does not load or initialize this class, because
   * Java treats a constant variable's value as already known where it is used. Only reflection or
   * a direct reference to the class object brings the class itself in.
   */
  public static final int pn_circular_progress = 0x7f080243;

  public static final int pob_ad_icon = 0x7f080244;

  public static final int pob_ad_info_icon = 0x7f080245;

  public static final int pob_ad_info_icon_native = 0x7f080246;

  public static final int pob_close_button = 0x7f080247;

  public static final int pob_ic_action_back = 0x7f080248;

  public static final int pob_ic_action_cancel = 0x7f080249;

  public static final int pob_ic_action_forward = 0x7f08024a;

  public static final int pob_ic_action_refresh = 0x7f08024b;

  public static final int pob_ic_action_web_site = 0x7f08024c;

  public static final int pob_ic_close_black_24dp = 0x7f08024d;

  public static final int pob_ic_forward_24 = 0x7f08024e;

  public static final int pob_ic_volume_off_black_24dp = 0x7f08024f;

  public static final int pob_ic_volume_up_black_24dp = 0x7f080250;

  public static final int pob_install_btn_drawable = 0x7f080251;

  public static final int pob_privacy_icon = 0x7f080252;

  public static final int pob_template_button_drawable = 0x7f080253;

  public static final int preference_list_divider_material = 0x7f080254;

  /**
   * The fields are plain ints, so Java does not stop one from being passed where an ID for another
   * resource type is expected. The type byte 0x08 inside the value is the only part that marks it
   * as belonging to this group.
   */
  public static final int scan_scanline_wc = 0x7f080255;

  public static final int seekbar_progress_drawable = 0x7f080256;

  public static final int test_level_drawable = 0x7f080257;

  public static final int timer_count_down_background = 0x7f080258;

  public static final int tooltip_frame_dark = 0x7f080259;

  public static final int tooltip_frame_light = 0x7f08025a;

  /**
   * The last value, 0x7f08025b, minus the first, 0x7f080032, is 0x229, or 553. The class thus
   * spans 554 consecutive entry indexes, 50 through 603, one for each of its 554 fields.
   */
  public static final int unity_static_splash = 0x7f08025b;

  /**
   * Making the constructor private means no instance of the class can be created, so the constants
   * above are its only use.
   */
  private R$drawable() {}
}
