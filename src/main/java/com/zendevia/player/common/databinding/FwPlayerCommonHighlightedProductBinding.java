/*
 * View binding for a layout whose root is itself a ShapeableImageView, so getRoot and
 * ivProductIcon return the same view. inflate builds the view without attaching it, adds it to the
 * parent only when asked, and then hands it to bind, which casts the root and wraps it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FwPlayerCommonHighlightedProductBinding {
    @NonNull
    private final ShapeableImageView rootView;

    @NonNull
    public final ShapeableImageView ivProductIcon;

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, no parent layout params are generated and
        // parent is never touched.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public ShapeableImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the layout root, not the parent, is returned. Attaching is a
        // separate step, and if attachToParent is true then parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.fw_player_common__highlighted_product, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonHighlightedProductBinding(@NonNull ShapeableImageView rootView,
            @NonNull ShapeableImageView ivProductIcon) {
        this.rootView = rootView;
        this.ivProductIcon = ivProductIcon;
    }

    @NonNull
    public static FwPlayerCommonHighlightedProductBinding bind(@NonNull View rootView) {
        // Checked explicitly because casting null does not throw in Java, so without this check a
        // binding holding nulls would be built.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is cast directly, so a root of any other type fails here with a
        // ClassCastException.
        ShapeableImageView ivProductIcon = (ShapeableImageView) rootView;

        return new FwPlayerCommonHighlightedProductBinding((ShapeableImageView) rootView, ivProductIcon);
    }
}
