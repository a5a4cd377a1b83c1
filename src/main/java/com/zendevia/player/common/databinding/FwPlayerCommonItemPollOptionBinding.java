/*
 * Binds the poll option item layout. The root FrameLayout doubles as container, and option, tally
 * and text are looked up by ID beneath it. inflate creates the view detached, adds it to the
 * parent only when asked, and delegates to bind. bind uses a labelled block so that any missing
 * child jumps to one shared error path that reports the ID which failed.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonItemPollOptionBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ConstraintLayout option;

    @NonNull
    public final TextView tally;

    @NonNull
    public final TextView text;

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so bind receives the layout root. When attachToParent is true, parent
        // must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fw_player_common__item_poll_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonItemPollOptionBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout container, @NonNull ConstraintLayout option, @NonNull TextView tally,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.container = container;
        this.option = option;
        this.tally = tally;
        this.text = text;
    }

    @NonNull
    public static FwPlayerCommonItemPollOptionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // container is the root itself, so it needs no lookup and cannot be missing.
            FrameLayout container = (FrameLayout) rootView;

            // id is reassigned before each lookup so that, after a break, it still holds the ID
            // that was not found.
            id = R.id.option;
            // findChildViewById is generic, so the assignment casts the result. A view of the
            // wrong type under this ID throws ClassCastException rather than being reported as
            // missing.
            ConstraintLayout option = ViewBindings.findChildViewById(rootView, id);
            if (option == null) {
                break missingId;
            }

            id = R.id.tally;
            TextView tally = ViewBindings.findChildViewById(rootView, id);
            if (tally == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new FwPlayerCommonItemPollOptionBinding((FrameLayout) rootView, container, option,
                    tally, text);
        }
        // Turns the numeric ID into its resource name, so a missing tally is reported by the name
        // behind R.id.tally instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
