/*
 * Re-exports three of the chat SDK's color resource ids under their own names, for use outside the
 * SDK.
 */
package resources;

import com.mitanix.dimelosdk.R;

/** The chat SDK's color resources, by name. */
public final class ColorIds {
    public static final int blue_500 = R.color.blue_500;
    public static final int rc_agent_structured_message_item_background_color = R.color.rc_agent_structured_message_item_background_color;
    public static final int transparent = R.color.transparent;
}
