/*
 * Holds int ids for drawable resources as static final fields, one per named drawable, for code
 * elsewhere to pass wherever a drawable id is expected. Most fields get their value inline and are
 * compile-time constants, so callers compiled against them carry the number itself. Eleven fields
 * are blank finals that the static initializer at the end sets once, when the class is
 * initialized. Fields appear in name order, and their values rise strictly with that order, so no
 * two fields share an id.
 */
package com.google.android.material;

/**
 * Declared final so it cannot be subclassed. With only static fields, code reads values through
 * the class name; for example, R$drawable.abc_vector_test yields 0x7f08009b.
 */
public final class R$drawable {
  /**
   * The fields from here to abc_vector_test take consecutive values with no gaps, from 0x7f08004d
   * up to 0x7f08009b: a span of 0x4e plus one, which gives 79 fields.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08004d;
  public static final int abc_action_bar_item_background_material = 0x7f08004e;
  public static final int abc_btn_borderless_material = 0x7f08004f;
  public static final int abc_btn_check_material = 0x7f080050;
  public static final int abc_btn_check_material_anim = 0x7f080051;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080052;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080053;
  public static final int abc_btn_colored_material = 0x7f080054;
  public static final int abc_btn_default_mtrl_shape = 0x7f080055;
  public static final int abc_btn_radio_material = 0x7f080056;
  public static final int abc_btn_radio_material_anim = 0x7f080057;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080058;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080059;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08005a;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08005b;
  public static final int abc_cab_background_internal_bg = 0x7f08005c;
  public static final int abc_cab_background_top_material = 0x7f08005d;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08005e;
  public static final int abc_control_background_material = 0x7f08005f;
  public static final int abc_dialog_material_background = 0x7f080060;
  public static final int abc_edit_text_material = 0x7f080061;
  public static final int abc_ic_ab_back_material = 0x7f080062;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080063;
  public static final int abc_ic_clear_material = 0x7f080064;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080065;
  public static final int abc_ic_go_search_api_material = 0x7f080066;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080067;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080068;
  public static final int abc_ic_menu_overflow_material = 0x7f080069;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08006a;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08006b;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08006c;
  public static final int abc_ic_search_api_material = 0x7f08006d;
  public static final int abc_ic_voice_search_api_material = 0x7f08006e;
  public static final int abc_item_background_holo_dark = 0x7f08006f;
  public static final int abc_item_background_holo_light = 0x7f080070;
  public static final int abc_list_divider_material = 0x7f080071;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080072;
  public static final int abc_list_focused_holo = 0x7f080073;
  public static final int abc_list_longpressed_holo = 0x7f080074;
  public static final int abc_list_pressed_holo_dark = 0x7f080075;
  public static final int abc_list_pressed_holo_light = 0x7f080076;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080077;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080078;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080079;
  public static final int abc_list_selector_disabled_holo_light = 0x7f08007a;
  public static final int abc_list_selector_holo_dark = 0x7f08007b;
  public static final int abc_list_selector_holo_light = 0x7f08007c;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08007d;
  public static final int abc_popup_background_mtrl_mult = 0x7f08007e;
  public static final int abc_ratingbar_indicator_material = 0x7f08007f;
  public static final int abc_ratingbar_material = 0x7f080080;
  public static final int abc_ratingbar_small_material = 0x7f080081;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080082;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080083;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080084;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080085;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080086;
  public static final int abc_seekbar_thumb_material = 0x7f080087;
  public static final int abc_seekbar_tick_mark_material = 0x7f080088;
  public static final int abc_seekbar_track_material = 0x7f080089;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08008a;
  public static final int abc_spinner_textfield_background_material = 0x7f08008b;
  public static final int abc_star_black_48dp = 0x7f08008c;
  public static final int abc_star_half_black_48dp = 0x7f08008d;
  public static final int abc_switch_thumb_material = 0x7f08008e;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08008f;
  public static final int abc_tab_indicator_material = 0x7f080090;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080091;
  public static final int abc_text_cursor_material = 0x7f080092;
  public static final int abc_text_select_handle_left_mtrl = 0x7f080093;
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080094;
  public static final int abc_text_select_handle_right_mtrl = 0x7f080095;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080096;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080097;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080098;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080099;
  public static final int abc_textfield_search_material = 0x7f08009a;
  public static final int abc_vector_test = 0x7f08009b;
  /**
   * The next value after abc_vector_test's 0x7f08009b is 0x7f08011e, and no field in this class
   * names any id in between.
   */
  public static final int avd_hide_password = 0x7f08011e;
  public static final int avd_show_password = 0x7f08011f;
  public static final int btn_checkbox_checked_mtrl = 0x7f080126;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080127;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080128;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080129;
  /**
   * btn_checkbox_unchecked_to_checked_mtrl_animation ends at 0x7f080129 and this field starts at
   * 0x7f08012b, skipping one value that no field here names.
   */
  public static final int btn_radio_off_mtrl = 0x7f08012b;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08012c;
  public static final int btn_radio_on_mtrl = 0x7f08012d;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08012e;
  public static final int design_fab_background = 0x7f080189;
  public static final int design_ic_visibility = 0x7f08018a;
  public static final int design_ic_visibility_off = 0x7f08018b;
  /**
   * Left without an initializer, this blank final gets 0x7f08018c in the static block. That value
   * fits between design_ic_visibility_off at 0x7f08018b and design_snackbar_background at
   * 0x7f08018d, which keeps the ascending order of values across the class.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 0x7f08018d;
  public static final int ic_arrow_back_black_24 = 0x7f0801b5;
  public static final int ic_clear_black_24 = 0x7f0801c1;
  public static final int ic_clock_black_24dp = 0x7f0801c2;
  public static final int ic_keyboard_black_24dp = 0x7f0801e7;
  public static final int ic_m3_chip_check = 0x7f0801e8;
  public static final int ic_m3_chip_checked_circle = 0x7f0801e9;
  public static final int ic_m3_chip_close = 0x7f0801ea;
  public static final int ic_mtrl_checked_circle = 0x7f080272;
  public static final int ic_mtrl_chip_checked_black = 0x7f080273;
  public static final int ic_mtrl_chip_checked_circle = 0x7f080274;
  public static final int ic_mtrl_chip_close_circle = 0x7f080275;
  public static final int ic_search_black_24 = 0x7f080277;
  public static final int m3_appbar_background = 0x7f0802b0;
  public static final int m3_avd_hide_password = 0x7f0802b1;
  public static final int m3_avd_show_password = 0x7f0802b2;
  public static final int m3_password_eye = 0x7f0802b3;
  public static final int m3_popupmenu_background_overlay = 0x7f0802b4;
  public static final int m3_radiobutton_ripple = 0x7f0802b5;
  public static final int m3_selection_control_ripple = 0x7f0802b6;
  public static final int m3_tabs_background = 0x7f0802b7;
  public static final int m3_tabs_line_indicator = 0x7f0802b8;
  public static final int m3_tabs_rounded_line_indicator = 0x7f0802b9;
  public static final int m3_tabs_transparent_background = 0x7f0802ba;
  public static final int material_cursor_drawable = 0x7f0802bc;
  /**
   * Blank final set to 0x7f0802bd below. Like the other uninitialized fields, it is read at run
   * time, so it cannot serve as a switch case label or an annotation element value, both of which
   * require constant expressions.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 0x7f0802be;
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802c0;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802c1;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802c2;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802c3;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802c4;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802c5;
  public static final int mtrl_bottomsheet_drag_handle = 0x7f08036b;
  /**
   * These three blank finals receive the consecutive values 0x7f08036c to 0x7f08036e in the static
   * block. They fill the run that starts at mtrl_bottomsheet_drag_handle, 0x7f08036b, and
   * continues with mtrl_checkbox_button_icon_checked_indeterminate at 0x7f08036f.
   */
  public static final int mtrl_checkbox_button;
  public static final int mtrl_checkbox_button_checked_unchecked;
  public static final int mtrl_checkbox_button_icon;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08036f;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080370;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080371;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080372;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080373;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080374;
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080375;
  public static final int mtrl_dialog_background = 0x7f080376;
  /**
   * mtrl_dropdown_arrow and mtrl_ic_arrow_drop_down take 0x7f080377 and 0x7f080378 in the static
   * block, between mtrl_dialog_background at 0x7f080376 and mtrl_ic_arrow_drop_up at 0x7f080379.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080379;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_check_mark = 0x7f08037b;
  public static final int mtrl_ic_checkbox_checked = 0x7f08037c;
  public static final int mtrl_ic_checkbox_unchecked = 0x7f08037d;
  public static final int mtrl_ic_error = 0x7f08037e;
  public static final int mtrl_ic_indeterminate = 0x7f08037f;
  /**
   * Assigned 0x7f080380 below, the value just after mtrl_ic_indeterminate's 0x7f08037f and just
   * before mtrl_popupmenu_background's 0x7f080381.
   */
  public static final int mtrl_navigation_bar_item_background;
  public static final int mtrl_popupmenu_background = 0x7f080381;
  public static final int mtrl_popupmenu_background_overlay = 0x7f080382;
  public static final int mtrl_switch_thumb = 0x7f080383;
  public static final int mtrl_switch_thumb_checked = 0x7f080384;
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f080385;
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080386;
  public static final int mtrl_switch_thumb_pressed = 0x7f080387;
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080388;
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080389;
  public static final int mtrl_switch_thumb_unchecked = 0x7f08038a;
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08038b;
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08038c;
  public static final int mtrl_switch_track = 0x7f08038d;
  public static final int mtrl_switch_track_decoration = 0x7f08038e;
  public static final int mtrl_tabs_default_indicator = 0x7f08038f;
  /**
   * Set to 0x7f0803a4 below, directly before notification_action_background at 0x7f0803a5.
   * mtrl_tabs_default_indicator's 0x7f08038f is the next lower value named here, so the fourteen
   * values between them are named by no field.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background = 0x7f0803a5;
  public static final int notification_bg = 0x7f0803a6;
  public static final int notification_bg_low = 0x7f0803a7;
  public static final int notification_bg_low_normal = 0x7f0803a8;
  public static final int notification_bg_low_pressed = 0x7f0803a9;
  public static final int notification_bg_normal = 0x7f0803aa;
  public static final int notification_bg_normal_pressed = 0x7f0803ab;
  public static final int notification_icon_background = 0x7f0803ac;
  /**
   * The values 0x7f0803ad through 0x7f0803b0 lie between notification_icon_background and this
   * field, and no field here names them.
   */
  public static final int notification_template_icon_bg = 0x7f0803b1;
  public static final int notification_template_icon_low_bg = 0x7f0803b2;
  public static final int notification_tile_bg = 0x7f0803b3;
  public static final int notify_panel_notification_icon_bg = 0x7f0803b4;
  /**
   * Values jump from 0x7f0803b4 to 0x7f080411, and tooltip_frame_dark then skips 0x7f080412.
   * tooltip_frame_light, at 0x7f080414, holds the largest value in the class.
   */
  public static final int test_level_drawable = 0x7f080411;
  public static final int tooltip_frame_dark = 0x7f080413;
  public static final int tooltip_frame_light = 0x7f080414;

  // Assigned here rather than inline, so these ids are not compile-time constants.
  static {
    // Runs once when the class is initialized, before any read of these fields completes. Java
    // requires each blank final static field to be assigned exactly once, so removing or
    // duplicating a line here makes compilation fail.
    design_password_eye = 0x7f08018c;
    material_ic_calendar_black_24dp = 0x7f0802bd;
    material_ic_edit_black_24dp = 0x7f0802bf;
    // Changing one of these numbers takes effect for already-compiled readers without recompiling
    // them. The inline constants above behave differently, because callers copied their values at
    // compile time.
    mtrl_checkbox_button = 0x7f08036c;
    mtrl_checkbox_button_checked_unchecked = 0x7f08036d;
    mtrl_checkbox_button_icon = 0x7f08036e;
    mtrl_dropdown_arrow = 0x7f080377;
    mtrl_ic_arrow_drop_down = 0x7f080378;
    mtrl_ic_cancel = 0x7f08037a;
    mtrl_navigation_bar_item_background = 0x7f080380;
    // The statements in this block follow the field order above, but Java does not require that
    // order, since each assignment stands on its own and none reads another field.
    navigation_empty_icon = 0x7f0803a4;
  }
}
