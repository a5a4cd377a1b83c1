package resources;

import com.mitanix.dimelosdk.R;

/** The chat SDK's font resources, by name. */
public final class FontIds {
    public static final int rc_medium_font = R.font.rc_medium_font;
}
