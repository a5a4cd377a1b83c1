/*
 * Binds a layout that is a single TextView, so the root and adBadge are the same object. inflate
 * builds the view detached, attaches it to the parent only when asked, and then lets bind cast and
 * wrap it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewAdBadgeBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView adBadge;

    @NonNull
    public static FwPlayerCommonViewAdBadgeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewAdBadgeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the TextView itself is returned. When attachToParent is true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fw_player_common__view_ad_badge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonViewAdBadgeBinding(@NonNull TextView rootView,
            @NonNull TextView adBadge) {
        this.rootView = rootView;
        this.adBadge = adBadge;
    }

    @NonNull
    public static FwPlayerCommonViewAdBadgeBinding bind(@NonNull View rootView) {
        // Explicit, because casting null succeeds silently in Java and would otherwise yield a
        // binding with null views.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout root is not a TextView.
        TextView adBadge = (TextView) rootView;

        return new FwPlayerCommonViewAdBadgeBinding((TextView) rootView, adBadge);
    }
}
