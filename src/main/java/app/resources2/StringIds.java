/*
 * Defines a fixed table of named integer constants, all public, static and final and grouped by
 * name prefix, with no methods or other state. Most are assigned in their declaration and are
 * compile-time constants, so a class that reads them gets the value copied in when that class is
 * compiled. The rc_ fields without an initializer are blank finals set by the static block, so
 * each read of them loads the field at run time and first triggers class initialization. In
 * declaration order the values only ascend.
 */
package app.resources2;

/**
 * Abstract, so it cannot be instantiated directly; it declares no instance members.
 */
public abstract class StringIds {
    /**
     * Values within a prefix run one apart: abc_action_bar_home_description 2131951630 to
     * abc_capital_on 2131951637, then a jump to abc_search_hint 2131951648, so 2131951638 through
     * 2131951647 appear nowhere in this table.
     */
    public static final int abc_action_bar_home_description = 2131951630;
    public static final int abc_action_bar_up_description = 2131951631;
    public static final int abc_action_menu_overflow_description = 2131951632;
    public static final int abc_action_mode_done = 2131951633;
    public static final int abc_activity_chooser_view_see_all = 2131951634;
    public static final int abc_activitychooserview_choose_application = 2131951635;
    public static final int abc_capital_off = 2131951636;
    public static final int abc_capital_on = 2131951637;
    public static final int abc_search_hint = 2131951648;
    public static final int abc_searchview_description_clear = 2131951649;
    public static final int abc_searchview_description_query = 2131951650;
    public static final int abc_searchview_description_search = 2131951651;
    public static final int abc_searchview_description_submit = 2131951652;
    public static final int abc_searchview_description_voice = 2131951653;
    public static final int abc_shareactionprovider_share_with = 2131951654;
    public static final int abc_shareactionprovider_share_with_application = 2131951655;
    public static final int abc_toolbar_collapse_description = 2131951656;
    public static final int appbar_scrolling_view_behavior = 2131951689;
    /**
     * Eighteen consecutive values, 2131951812 through 2131951829, following a gap after
     * appbar_scrolling_view_behavior at 2131951689.
     */
    public static final int common_google_play_services_enable_button = 2131951812;
    public static final int common_google_play_services_enable_text = 2131951813;
    public static final int common_google_play_services_enable_title = 2131951814;
    public static final int common_google_play_services_install_button = 2131951815;
    public static final int common_google_play_services_install_text = 2131951816;
    public static final int common_google_play_services_install_title = 2131951817;
    public static final int common_google_play_services_notification_channel_name = 2131951818;
    public static final int common_google_play_services_notification_ticker = 2131951819;
    public static final int common_google_play_services_unknown_issue = 2131951820;
    public static final int common_google_play_services_unsupported_text = 2131951821;
    public static final int common_google_play_services_update_button = 2131951822;
    public static final int common_google_play_services_update_text = 2131951823;
    public static final int common_google_play_services_update_title = 2131951824;
    public static final int common_google_play_services_updating_text = 2131951825;
    public static final int common_google_play_services_wear_update_text = 2131951826;
    public static final int common_open_on_phone = 2131951827;
    public static final int common_signin_button_text = 2131951828;
    public static final int common_signin_button_text_long = 2131951829;
    public static final int mitanix_toolbar_title = 2131951892;
    /**
     * The place_ and places_ fields share one unbroken run of ten values, 2131952507 through
     * 2131952516.
     */
    public static final int place_autocomplete_clear_button = 2131952507;
    public static final int place_autocomplete_search_hint = 2131952508;
    public static final int places_autocomplete_clear_button = 2131952509;
    public static final int places_autocomplete_label = 2131952510;
    public static final int places_autocomplete_no_results_for_query = 2131952511;
    public static final int places_autocomplete_search_hint = 2131952512;
    public static final int places_cancel = 2131952513;
    public static final int places_powered_by_google = 2131952514;
    public static final int places_search_error = 2131952515;
    public static final int places_try_again = 2131952516;
    /**
     * With no initializer, the compiler requires each blank final to be assigned exactly once in
     * the static block below; a missing or repeated assignment there fails compilation, and other
     * classes read it at run time instead of inlining it.
     */
    public static final int rc_attachment_img;
    public static final int rc_attachment_size_label_kilobyte_unit;
    public static final int rc_attachment_size_label_megabyte_unit;
    public static final int rc_back_to_all_chats;
    public static final int rc_cancel_button_title;
    public static final int rc_failed_send_message;
    /**
     * Initialized inline, 2131952602 fills the slot between rc_failed_send_message 2131952601 and
     * rc_loading 2131952603 from the static block; switching a field between the two styles
     * changes when its value is resolved, not the value.
     */
    public static final int rc_hint_input_text = 2131952602;
    public static final int rc_loading;

    /* Réponses rapides */
    public static final int rc_notification_reply_response = 2131952604;
    /**
     * With the field above it covers 2131952604 and 2131952605, between rc_loading and the
     * permission fields.
     */
    public static final int rc_notification_reply_title = 2131952605;

    // Messages d'erreur pour la demande des permissions
    public static final int rc_permission_camera_explanation;
    public static final int rc_permission_explanation_title;
    public static final int rc_permission_library_explanation;
    public static final int rc_permission_location_explanation;

    public static final int rc_reload_img;
    public static final int rc_retry_button_title;
    public static final int rc_row_gallery_img;
    public static final int rc_select_attachment_img;
    public static final int rc_select_from_album_img;
    public static final int rc_select_from_camera_img;
    public static final int rc_select_from_map_img;
    public static final int rc_send_message_image;
    public static final int rc_share;
    /**
     * Inline 2131952619 sits between rc_share 2131952618 and rc_today 2131952620, both set in the
     * static block.
     */
    public static final int rc_threads_title = 2131952619;
    public static final int rc_today;
    public static final int rc_waiting_for_agent;
    public static final int rc_you;
    /**
     * After the rc_ run ends at rc_you 2131952622, inline values resume and still ascend, with
     * wider gaps.
     */
    public static final int search_menu_title = 2131952683;
    public static final int status_bar_notification_info_overflow = 2131952761;

    static {
        rc_attachment_img = 2131952596;
        rc_attachment_size_label_kilobyte_unit = 2131952597;
        rc_attachment_size_label_megabyte_unit = 2131952598;
        rc_back_to_all_chats = 2131952599;
        rc_cancel_button_title = 2131952600;
        rc_failed_send_message = 2131952601;
        rc_loading = 2131952603;
        rc_permission_camera_explanation = 2131952606;
        rc_permission_explanation_title = 2131952607;
        rc_permission_library_explanation = 2131952608;
        rc_permission_location_explanation = 2131952609;
        rc_reload_img = 2131952610;
        rc_retry_button_title = 2131952611;
        rc_row_gallery_img = 2131952612;
        rc_select_attachment_img = 2131952613;
        rc_select_from_album_img = 2131952614;
        rc_select_from_camera_img = 2131952615;
        rc_select_from_map_img = 2131952616;
        rc_send_message_image = 2131952617;
        rc_share = 2131952618;
        rc_today = 2131952620;
        rc_waiting_for_agent = 2131952621;
        rc_you = 2131952622;
    }
}
