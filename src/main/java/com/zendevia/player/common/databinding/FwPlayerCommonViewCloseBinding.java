/*
 * Binds a layout that is a single ImageView, so getRoot and imgClose return the same view. inflate
 * builds the view detached, adds it to the parent only when asked, and then passes it to bind,
 * which casts and wraps it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewCloseBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView imgClose;

    @NonNull
    public static FwPlayerCommonViewCloseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewCloseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so the ImageView itself is returned. A true attachToParent requires a
        // non-null parent or addView throws.
        View root = inflater.inflate(R.layout.fw_player_common__view_close, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonViewCloseBinding(@NonNull ImageView rootView,
            @NonNull ImageView imgClose) {
        this.rootView = rootView;
        this.imgClose = imgClose;
    }

    @NonNull
    public static FwPlayerCommonViewCloseBinding bind(@NonNull View rootView) {
        // Needed because casting null does not throw, so a null root would otherwise produce a
        // binding holding nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the root is not an ImageView.
        ImageView imgClose = (ImageView) rootView;

        return new FwPlayerCommonViewCloseBinding((ImageView) rootView, imgClose);
    }
}
