/*
 * Binds a badge layout that is inflated directly into a caller-supplied parent, so the root is a
 * plain View and only a parent-taking inflate exists. inflate attaches the layout's views to
 * parent and then binds against parent, finding the live and replay TextViews beneath it. bind
 * stops at the first missing child and throws an exception naming its ID.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewLiveBadgeBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView fwPlayerCommonLive;

    @NonNull
    public final TextView fwPlayerCommonReplay;

    private FwPlayerCommonViewLiveBadgeBinding(@NonNull View rootView,
            @NonNull TextView fwPlayerCommonLive, @NonNull TextView fwPlayerCommonReplay) {
        this.rootView = rootView;
        this.fwPlayerCommonLive = fwPlayerCommonLive;
        this.fwPlayerCommonReplay = fwPlayerCommonReplay;
    }

    @NonNull
    public static FwPlayerCommonViewLiveBadgeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The live text is checked before the replay text, so if both are missing the error
            // names the live ID.
            id = R.id.fw_player_common__live;
            TextView fwPlayerCommonLive = ViewBindings.findChildViewById(rootView, id);
            if (fwPlayerCommonLive == null) {
                break missingId;
            }

            id = R.id.fw_player_common__replay;
            TextView fwPlayerCommonReplay = ViewBindings.findChildViewById(rootView, id);
            if (fwPlayerCommonReplay == null) {
                break missingId;
            }

            // rootView is stored uncast, because any View that contains both TextViews can serve
            // as the root.
            return new FwPlayerCommonViewLiveBadgeBinding(rootView, fwPlayerCommonLive,
                    fwPlayerCommonReplay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FwPlayerCommonViewLiveBadgeBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            // parent is required because the inflated views are added to it and it becomes the
            // binding root.
            throw new NullPointerException("parent");
        }
        // Attaches to parent and ignores the returned view. Binding against parent means getRoot
        // returns the caller's container, not a new view.
        inflater.inflate(R.layout.fw_player_common__view_live_badge, parent);
        return bind(parent);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
