/*
 * Binds the title bar layout. Its root ConstraintLayout is also exposed as titleBarContainer, and
 * its close, more, mute toggle, spacer and title children are looked up by ID. inflate produces
 * the view detached, adds it to the parent only when asked, and calls bind. bind checks the five
 * children in a fixed order, stops at the first missing one, and throws an exception naming its
 * ID; nothing is constructed unless all five are found.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;
import com.zendevia.player.common.widget.close.CloseView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;

public final class FwPlayerCommonLayoutTitleBarBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CloseView close;

    @NonNull
    public final MoreView more;

    @NonNull
    public final MuteToggleView muteToggle;

    @NonNull
    public final View spacer;

    @NonNull
    public final TitleView title;

    @NonNull
    public final ConstraintLayout titleBarContainer;

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params while attach is false, so the inflated root
        // comes back and is what bind receives. Attaching happens in the next step, and it needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fw_player_common__layout_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonLayoutTitleBarBinding(@NonNull ConstraintLayout rootView,
            @NonNull CloseView close, @NonNull MoreView more, @NonNull MuteToggleView muteToggle,
            @NonNull View spacer, @NonNull TitleView title,
            @NonNull ConstraintLayout titleBarContainer) {
        this.rootView = rootView;
        this.close = close;
        this.more = more;
        this.muteToggle = muteToggle;
        this.spacer = spacer;
        this.title = title;
        this.titleBarContainer = titleBarContainer;
    }

    @NonNull
    public static FwPlayerCommonLayoutTitleBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The check order decides which ID is reported when several children are missing, and
            // close comes first.
            id = R.id.close;
            CloseView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.more;
            MoreView more = ViewBindings.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            id = R.id.mute_toggle;
            // The assignment casts the generic result to MuteToggleView, so a view of another type
            // under this ID fails with ClassCastException.
            MuteToggleView muteToggle = ViewBindings.findChildViewById(rootView, id);
            if (muteToggle == null) {
                break missingId;
            }

            id = R.id.spacer;
            // spacer is kept as a plain View because only its presence and position are bound, not
            // a specific widget type.
            View spacer = ViewBindings.findChildViewById(rootView, id);
            if (spacer == null) {
                break missingId;
            }

            id = R.id.title;
            TitleView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only after every child is found, so a root that is not a
            // ConstraintLayout fails here with ClassCastException, and only when all five children
            // are present.
            ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

            return new FwPlayerCommonLayoutTitleBarBinding((ConstraintLayout) rootView, close, more,
                    muteToggle, spacer, title, titleBarContainer);
        }
        // Reached only through a break. id then holds the first missing child's ID, which is
        // turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
