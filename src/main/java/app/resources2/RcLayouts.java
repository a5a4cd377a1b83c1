/*
 * Re-exports the chat SDK's layout ids under the same names, one constant per layout, each read
 * from R.layout when the class loads. They cover the message rows for agent text, templates,
 * carousels, quick replies, system notes, user text and location, plus a gallery row, a thread row
 * and the threads screen.
 */
package app.resources2;

import com.mitanix.dimelosdk.R;

/** The chat SDK's layout resources, by name. */
public final class RcLayouts {
    public static final int mitanix_row_agent_carousel_item = R.layout.mitanix_row_agent_carousel_item;
    public static final int mitanix_row_agent_carousel_message = R.layout.mitanix_row_agent_carousel_message;
    public static final int mitanix_row_agent_message = R.layout.mitanix_row_agent_message;
    public static final int mitanix_row_agent_template_message = R.layout.mitanix_row_agent_template_message;
    public static final int mitanix_row_gallery_linear = R.layout.mitanix_row_gallery_linear;
    public static final int mitanix_row_quick_replies_message = R.layout.mitanix_row_quick_replies_message;
    public static final int mitanix_row_system_message = R.layout.mitanix_row_system_message;
    public static final int mitanix_row_user_location = R.layout.mitanix_row_user_location;
    public static final int mitanix_row_user_message = R.layout.mitanix_row_user_message;
    public static final int rc_row_thread_message = R.layout.rc_row_thread_message;
    public static final int rc_threads_activity = R.layout.rc_threads_activity;
}
