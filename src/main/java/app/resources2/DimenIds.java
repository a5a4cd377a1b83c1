/*
 * Defines named int constants in seven multi-name declarations, each field public static final and
 * set from an integer literal, so every one is a compile-time constant. Nothing here computes,
 * stores state or needs any call order, and callers only read the values. Because they are
 * constant variables, the Java compiler copies each value straight into every class that reads it,
 * and that read does not start initialisation of this class. A changed number here therefore
 * reaches a caller only after that caller is compiled again, and callers compiled earlier keep the
 * old value.
 */
package app.resources2;

/**
 * Being abstract with no abstract members and no declared constructor, the class cannot be created
 * with new, but it still gets the implicit default constructor, so a subclass can extend it and
 * inherit every constant. Those constants can then be read through the subclass name as well. The
 * int values are plain numbers with no type checking, so any int can be passed where one of these
 * is expected and the compiler will not object.
 */
public abstract class DimenIds {

    /**
     * Values in this block rise in declaration order but skip numbers, for example from
     * hint_pressed_alpha_material_light at 2131166114 to
     * item_touch_helper_max_drag_scroll_per_frame at 2131166119, so no field can be found by
     * adding an offset to another. Close names are separate fields with separate values:
     * place_autocomplete_button_padding is 2131166798 while places_autocomplete_button_padding is
     * 2131166808. In the same way, disabled_alpha_material_dark here is 2131166060, while
     * abc_disabled_alpha_material_dark in a later block is 2131165886, so one cannot stand in for
     * the other.
     */
    public static final int
            disabled_alpha_material_dark = 2131166060,
            disabled_alpha_material_light = 2131166061,
            highlight_alpha_material_colored = 2131166108,
            highlight_alpha_material_dark = 2131166109,
            highlight_alpha_material_light = 2131166110,
            hint_alpha_material_dark = 2131166111,
            hint_alpha_material_light = 2131166112,
            hint_pressed_alpha_material_dark = 2131166113,
            hint_pressed_alpha_material_light = 2131166114,
            item_touch_helper_max_drag_scroll_per_frame = 2131166119,
            item_touch_helper_swipe_escape_max_velocity = 2131166120,
            item_touch_helper_swipe_escape_velocity = 2131166121,
            notification_action_icon_size = 2131166779,
            notification_action_text_size = 2131166780,
            notification_big_circle_margin = 2131166781,
            notification_content_margin_start = 2131166782,
            notification_large_icon_height = 2131166783,
            notification_large_icon_width = 2131166784,
            notification_main_column_padding_top = 2131166785,
            notification_media_narrow_margin = 2131166786,
            notification_right_icon_size = 2131166787,
            notification_right_side_padding_top = 2131166788,
            notification_small_icon_background_padding = 2131166789,
            notification_small_icon_size_as_large = 2131166790,
            notification_subtext_size = 2131166791,
            notification_top_pad = 2131166792,
            notification_top_pad_large_text = 2131166793,
            place_autocomplete_button_padding = 2131166798,
            place_autocomplete_powered_by_google_height = 2131166799,
            place_autocomplete_powered_by_google_start = 2131166800,
            place_autocomplete_prediction_height = 2131166801,
            place_autocomplete_prediction_horizontal_margin = 2131166802,
            place_autocomplete_prediction_primary_text = 2131166803,
            place_autocomplete_prediction_secondary_text = 2131166804,
            place_autocomplete_progress_horizontal_margin = 2131166805,
            place_autocomplete_progress_size = 2131166806,
            place_autocomplete_separator_start = 2131166807,
            places_autocomplete_button_padding = 2131166808,
            places_autocomplete_overlay_padding = 2131166809,
            places_autocomplete_powered_by_google_height = 2131166810,
            places_autocomplete_powered_by_google_separator_start = 2131166811,
            places_autocomplete_powered_by_google_start = 2131166812,
            places_autocomplete_prediction_height = 2131166813,
            places_autocomplete_prediction_horizontal_margin = 2131166814,
            places_autocomplete_prediction_primary_text = 2131166815,
            places_autocomplete_prediction_secondary_text = 2131166816,
            places_autocomplete_progress_horizontal_margin = 2131166817,
            places_autocomplete_progress_size = 2131166818,
            places_autocomplete_search_input_padding = 2131166819,
            places_autocomplete_search_input_text = 2131166820,
            places_autocomplete_toolbar_inset_end = 2131166821,
            places_autocomplete_toolbar_inset_start = 2131166822,
            places_autocomplete_vertical_dropdown = 2131166823;

    /**
     * These rc_chat and rc_date values rise from 2131166853 to 2131166867 in declaration order,
     * but 2131166855 is not in this block. That value belongs to rc_chat_template_icon_space,
     * which is declared in a later block. Blocks are only a way of grouping declarations, and a
     * block does not hold every number in its range, so code that loops over a numeric range
     * expecting only these fields would also pick up values from elsewhere.
     */
    public static final int
            rc_chat_attachment_height = 2131166853,
            rc_chat_template_border_width = 2131166854,
            rc_chat_template_image_height_horizontal = 2131166856,
            rc_chat_template_image_height_vertical = 2131166857,
            rc_chat_template_image_width = 2131166858,
            rc_chat_template_width = 2131166859,
            rc_chat_view_padding_bottom = 2131166860,
            rc_chat_view_padding_top = 2131166861,
            rc_date_message_bottom_padding = 2131166862,
            rc_date_message_top_padding = 2131166863,
            rc_dialog_item_height = 2131166864,
            rc_dialog_item_margin = 2131166865,
            rc_dialog_title_height = 2131166866,
            rc_dialog_title_separator_height = 2131166867;

    /**
     * Values rise in declaration order through the abc, cardview, compat and design names, from
     * 2131165847 to 2131166016, with gaps. For example, abc_alert_dialog_button_bar_height is
     * 2131165863 and the next field, abc_button_inset_horizontal_material, is 2131165865. Since
     * each field is a constant, it can serve as a switch case label, and Java rejects a switch in
     * which two labels share a value. A value changed to match another constant would therefore
     * break compilation of any such switch that uses both.
     */
    public static final int
            abc_action_bar_content_inset_material = 2131165847,
            abc_action_bar_content_inset_with_nav = 2131165848,
            abc_action_bar_default_height_material = 2131165849,
            abc_action_bar_default_padding_end_material = 2131165850,
            abc_action_bar_default_padding_start_material = 2131165851,
            abc_action_bar_elevation_material = 2131165852,
            abc_action_bar_icon_vertical_padding_material = 2131165853,
            abc_action_bar_overflow_padding_end_material = 2131165854,
            abc_action_bar_overflow_padding_start_material = 2131165855,
            abc_action_bar_stacked_max_height = 2131165856,
            abc_action_bar_stacked_tab_max_width = 2131165857,
            abc_action_bar_subtitle_bottom_margin_material = 2131165858,
            abc_action_bar_subtitle_top_margin_material = 2131165859,
            abc_action_button_min_height_material = 2131165860,
            abc_action_button_min_width_material = 2131165861,
            abc_action_button_min_width_overflow_material = 2131165862,
            abc_alert_dialog_button_bar_height = 2131165863,
            abc_button_inset_horizontal_material = 2131165865,
            abc_button_inset_vertical_material = 2131165866,
            abc_button_padding_horizontal_material = 2131165867,
            abc_button_padding_vertical_material = 2131165868,
            abc_cascading_menus_min_smallest_width = 2131165869,
            abc_config_prefDialogWidth = 2131165870,
            abc_control_corner_material = 2131165871,
            abc_control_inset_material = 2131165872,
            abc_control_padding_material = 2131165873,
            abc_dialog_fixed_height_major = 2131165875,
            abc_dialog_fixed_height_minor = 2131165876,
            abc_dialog_fixed_width_major = 2131165877,
            abc_dialog_fixed_width_minor = 2131165878,
            abc_dialog_list_padding_bottom_no_buttons = 2131165879,
            abc_dialog_list_padding_top_no_title = 2131165880,
            abc_dialog_min_width_major = 2131165881,
            abc_dialog_min_width_minor = 2131165882,
            abc_dialog_padding_material = 2131165883,
            abc_dialog_padding_top_material = 2131165884,
            abc_dialog_title_divider_material = 2131165885,
            abc_disabled_alpha_material_dark = 2131165886,
            abc_disabled_alpha_material_light = 2131165887,
            abc_dropdownitem_icon_width = 2131165888,
            abc_dropdownitem_text_padding_left = 2131165889,
            abc_dropdownitem_text_padding_right = 2131165890,
            abc_edit_text_inset_bottom_material = 2131165891,
            abc_edit_text_inset_horizontal_material = 2131165892,
            abc_edit_text_inset_top_material = 2131165893,
            abc_floating_window_z = 2131165894,
            abc_list_item_padding_horizontal_material = 2131165898,
            abc_panel_menu_list_width = 2131165899,
            abc_progress_bar_height_material = 2131165900,
            abc_search_view_preferred_height = 2131165901,
            abc_search_view_preferred_width = 2131165902,
            abc_seekbar_track_background_height_material = 2131165903,
            abc_seekbar_track_progress_height_material = 2131165904,
            abc_select_dialog_padding_start_material = 2131165905,
            abc_switch_padding = 2131165909,
            abc_text_size_body_1_material = 2131165910,
            abc_text_size_body_2_material = 2131165911,
            abc_text_size_button_material = 2131165912,
            abc_text_size_caption_material = 2131165913,
            abc_text_size_display_1_material = 2131165914,
            abc_text_size_display_2_material = 2131165915,
            abc_text_size_display_3_material = 2131165916,
            abc_text_size_display_4_material = 2131165917,
            abc_text_size_headline_material = 2131165918,
            abc_text_size_large_material = 2131165919,
            abc_text_size_medium_material = 2131165920,
            abc_text_size_menu_header_material = 2131165921,
            abc_text_size_menu_material = 2131165922,
            abc_text_size_small_material = 2131165923,
            abc_text_size_subhead_material = 2131165924,
            abc_text_size_subtitle_material_toolbar = 2131165925,
            abc_text_size_title_material = 2131165926,
            abc_text_size_title_material_toolbar = 2131165927,
            cardview_compat_inset_shadow = 2131165939,
            cardview_default_elevation = 2131165940,
            cardview_default_radius = 2131165941,
            compat_button_inset_horizontal_material = 2131165962,
            compat_button_inset_vertical_material = 2131165963,
            compat_button_padding_horizontal_material = 2131165964,
            compat_button_padding_vertical_material = 2131165965,
            compat_control_corner_material = 2131165966,
            design_appbar_elevation = 2131165973,
            design_fab_border_width = 2131165989,
            design_fab_elevation = 2131165990,
            design_fab_size_mini = 2131165992,
            design_fab_size_normal = 2131165993,
            design_fab_translation_z_pressed = 2131165995,
            design_navigation_elevation = 2131165996,
            design_navigation_icon_padding = 2131165997,
            design_navigation_icon_size = 2131165998,
            design_navigation_max_width = 2131166002,
            design_navigation_padding_bottom = 2131166003,
            design_navigation_separator_vertical_padding = 2131166004,
            design_snackbar_action_inline_max_width = 2131166005,
            design_snackbar_background_corner_radius = 2131166007,
            design_snackbar_elevation = 2131166008,
            design_snackbar_extra_spacing_horizontal = 2131166009,
            design_snackbar_max_width = 2131166010,
            design_snackbar_min_width = 2131166011,
            design_snackbar_padding_horizontal = 2131166012,
            design_snackbar_padding_vertical = 2131166013,
            design_snackbar_padding_vertical_2lines = 2131166014,
            design_snackbar_text_size = 2131166015,
            design_tab_max_width = 2131166016;

    /**
     * Declaration order here does not follow numeric order. The four user attachment paddings are
     * listed top, right, bottom, left but hold 2131166055, 2131166054, 2131166052 and 2131166053.
     * Sorting by value gives bottom, left, right, top instead. Code must pick fields by name and
     * not by their position in this list. The agent name fields behave the same way, running from
     * 2131166029 for bottom padding to 2131166033 for top padding, in a different order from the
     * one in which they are declared.
     */
    public static final int
            mitanix_date_text_size = 2131166034,
            mitanix_default_text_size = 2131166035,
            mitanix_message_bubble_max_width = 2131166040,
            mitanix_message_field_text_size = 2131166041,
            mitanix_message_text_size = 2131166042,
            mitanix_user_attachment_bubble_top_padding = 2131166055,
            mitanix_user_attachment_bubble_right_padding = 2131166054,
            mitanix_user_attachment_bubble_bottom_padding = 2131166052,
            mitanix_user_attachment_bubble_left_padding = 2131166053,
            mitanix_system_attachment_bubble_top_padding = 2131166046,
            mitanix_system_attachment_bubble_right_padding = 2131166045,
            mitanix_system_attachment_bubble_bottom_padding = 2131166043,
            mitanix_system_attachment_bubble_left_padding = 2131166044,
            mitanix_agent_attachment_bubble_top_padding = 2131166024,
            mitanix_agent_attachment_bubble_left_padding = 2131166022,
            mitanix_agent_attachment_bubble_right_padding = 2131166023,
            mitanix_agent_attachment_bubble_bottom_padding = 2131166021,
            mitanix_footer_height = 2131166036,
            mitanix_user_message_bubble_top_padding = 2131166059,
            mitanix_user_message_bubble_right_padding = 2131166058,
            mitanix_user_message_bubble_bottom_padding = 2131166056,
            mitanix_user_message_bubble_left_padding = 2131166057,
            mitanix_system_message_bubble_top_padding = 2131166050,
            mitanix_system_message_bubble_right_padding = 2131166049,
            mitanix_system_message_bubble_bottom_padding = 2131166047,
            mitanix_system_message_bubble_left_padding = 2131166048,
            mitanix_agent_message_bubble_top_padding = 2131166028,
            mitanix_agent_message_bubble_left_padding = 2131166026,
            mitanix_agent_message_bubble_right_padding = 2131166027,
            mitanix_agent_message_bubble_bottom_padding = 2131166025,
            mitanix_system_message_text_size = 2131166051,
            mitanix_list_row_horizontal_padding = 2131166037,
            mitanix_list_row_small_separation = 2131166039,
            mitanix_list_row_huge_separation = 2131166038,
            mitanix_agent_name_text_size = 2131166032,
            mitanix_agent_name_top_padding = 2131166033,
            mitanix_agent_name_right_padding = 2131166031,
            mitanix_agent_name_bottom_padding = 2131166029,
            mitanix_agent_name_left_padding = 2131166030;

    /**
     * This block mixes two unrelated ranges. The three fastscroll fields sit at 2131166102 to
     * 2131166104, while the rc fields start at 2131166851, so the block's numbers are not
     * contiguous. Within the quick replies fields, rc_quick_replies_vertical_spacing at 2131166882
     * is declared before rc_quick_replies_horizontal_spacing at 2131166872, so listing order again
     * says nothing about numeric order. The last two fields, 2131166855 and 2131166869, fill
     * numbers that are missing from the rc_chat block and lie between values declared here.
     */
    public static final int
            fastscroll_default_thickness = 2131166102,
            fastscroll_margin = 2131166103,
            fastscroll_minimum_range = 2131166104,
            rc_quick_replies_border_width = 2131166871,
            rc_quick_replies_vertical_spacing = 2131166882,
            rc_quick_replies_horizontal_spacing = 2131166872,
            rc_quick_replies_text_size = 2131166881,
            rc_quick_replies_item_left_padding = 2131166874,
            rc_quick_replies_item_top_padding = 2131166876,
            rc_quick_replies_item_right_padding = 2131166875,
            rc_quick_replies_item_bottom_padding = 2131166873,
            rc_quick_replies_margin_bottom = 2131166877,
            rc_quick_replies_margin_left = 2131166878,
            rc_quick_replies_margin_right = 2131166879,
            rc_quick_replies_margin_top = 2131166880,
            rc_back_to_all_chats_text_size = 2131166851,
            rc_badge_text_size = 2131166852,
            rc_hour_time_text_size = 2131166868,
            rc_list_row_horizontal_padding_left = 2131166870,
            rc_threads_list_agent_name_text_size = 2131166883,
            rc_threads_list_date_text_size = 2131166884,
            rc_threads_list_message_text_size = 2131166885,
            rc_chat_template_icon_space = 2131166855,
            rc_image_default_margin = 2131166869;

    /**
     * The rc_agent and rc_avatar values lie from 2131166828 to 2131166850, below the other rc
     * values in this class. rc_avatar_image_size at 2131166850 is one less than
     * rc_back_to_all_chats_text_size at 2131166851 in the previous block. Within the structured
     * message item paddings, bottom is 2131166834 and top is 2131166838, with the item text size
     * at 2131166837 between them. So even fields that belong together by name do not occupy a run
     * of numbers of their own.
     */
    public static final int
            rc_agent_name_hour_spacing = 2131166828,
            rc_agent_name_top_margin = 2131166829,
            rc_agent_structured_message_title_text_size = 2131166841,
            rc_agent_structured_message_subtitle_text_size = 2131166840,
            rc_agent_structured_message_item_text_size = 2131166837,
            rc_agent_structured_message_body_left_padding = 2131166831,
            rc_agent_structured_message_body_right_padding = 2131166832,
            rc_agent_structured_message_body_top_padding = 2131166833,
            rc_agent_structured_message_body_bottom_padding = 2131166830,
            rc_agent_structured_message_item_left_padding = 2131166835,
            rc_agent_structured_message_item_right_padding = 2131166836,
            rc_agent_structured_message_item_top_padding = 2131166838,
            rc_agent_structured_message_item_bottom_padding = 2131166834,
            rc_agent_structured_message_url_margin_top = 2131166842,
            rc_agent_structured_message_subtitle_margin_top = 2131166839,
            rc_agent_structured_message_url_text_size = 2131166843,
            rc_agent_time_left_padding = 2131166845,
            rc_agent_time_text_size = 2131166847,
            rc_agent_time_top_padding = 2131166848,
            rc_agent_time_bottom_padding = 2131166844,
            rc_agent_time_right_padding = 2131166846,
            rc_avatar_carousel_vertical_spacing = 2131166849,
            rc_avatar_image_size = 2131166850;

    /**
     * The eight tooltip fields hold the consecutive values 2131166937 to 2131166944 in the same
     * order as they are declared. They are the only block in this class where each number in the
     * range appears exactly once and in order. Even so, the other blocks show that this pattern is
     * not a rule of the class, so a new field should not be placed by relying on the run
     * continuing.
     */
    public static final int
            tooltip_corner_radius = 2131166937,
            tooltip_horizontal_padding = 2131166938,
            tooltip_margin = 2131166939,
            tooltip_precise_anchor_extra_offset = 2131166940,
            tooltip_precise_anchor_threshold = 2131166941,
            tooltip_vertical_padding = 2131166942,
            tooltip_y_offset_non_touch = 2131166943,
            tooltip_y_offset_touch = 2131166944;
}
