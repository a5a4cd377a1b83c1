package resources;

import com.mitanix.dimelosdk.R;

/** The chat SDK's layout resources, by name. */
public final class LayoutIds {
    public static final int mitanix_chat_view = R.layout.mitanix_chat_view;
    public static final int rc_threads_list_fragment = R.layout.rc_threads_list_fragment;
}
