/*
 * Re-exports the drawable ids of the chat SDK's R class as constants of the same names, one field
 * per drawable. Each value is read from R.drawable when the class loads, so it is the id that the
 * SDK's resources carry. RcFragmentStyle.loadDefaults takes its attachment, gallery, close and
 * start icons from here.
 */
package app.resources2;

import com.mitanix.dimelosdk.R;

/** The chat SDK's drawable resources, by name. */
public final class RcDrawables {
    public static final int gallery_placeholder = R.drawable.gallery_placeholder;
    public static final int ic_my_location_white = R.drawable.ic_my_location_white;
    public static final int ic_photo_camera_white = R.drawable.ic_photo_camera_white;
    public static final int ic_photo_library_black_24dp = R.drawable.ic_photo_library_black_24dp;
    /**
     * ic_photo_white is the default attachment icon of RcFragmentStyle.
     */
    public static final int ic_photo_white = R.drawable.ic_photo_white;
    public static final int mitanix_header_view_round_corner = R.drawable.mitanix_header_view_round_corner;
    public static final int mitanix_header_view_without_top_corner = R.drawable.mitanix_header_view_without_top_corner;
    public static final int mitanix_header_view_without_top_round_corner = R.drawable.mitanix_header_view_without_top_round_corner;
    public static final int mitanix_item_text_view_round_corner = R.drawable.mitanix_item_text_view_round_corner;
    public static final int mitanix_item_text_view_round_corner_carousel = R.drawable.mitanix_item_text_view_round_corner_carousel;
    public static final int mitanix_round_corner = R.drawable.mitanix_round_corner;
    public static final int mitanix_send_button = R.drawable.mitanix_send_button;
    public static final int placeholder = R.drawable.placeholder;
    public static final int rc_agent_message_bubble = R.drawable.rc_agent_message_bubble;
    public static final int rc_attachment_bubble = R.drawable.rc_attachment_bubble;
    /**
     * rc_start and rc_thread_closed become the default FAB image and thread close icon of
     * RcFragmentStyle.
     */
    public static final int rc_start = R.drawable.rc_start;
    public static final int rc_thread_closed = R.drawable.rc_thread_closed;
    public static final int rc_user_message_bubble = R.drawable.rc_user_message_bubble;
}
