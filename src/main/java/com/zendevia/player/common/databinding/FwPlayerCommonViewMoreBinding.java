/*
 * Binds a layout that is a single ImageView, so the root and imgMore are the same object. inflate
 * builds the view detached, adds it to the parent only when asked, and then bind casts and wraps
 * it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewMoreBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView imgMore;

    @NonNull
    public static FwPlayerCommonViewMoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the ImageView itself is returned. When attachToParent is true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fw_player_common__view_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonViewMoreBinding(@NonNull ImageView rootView, @NonNull ImageView imgMore) {
        this.rootView = rootView;
        this.imgMore = imgMore;
    }

    @NonNull
    public static FwPlayerCommonViewMoreBinding bind(@NonNull View rootView) {
        // Kept because casting null succeeds silently in Java and would otherwise build a binding
        // holding nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout root is not an ImageView.
        ImageView imgMore = (ImageView) rootView;

        return new FwPlayerCommonViewMoreBinding((ImageView) rootView, imgMore);
    }
}
