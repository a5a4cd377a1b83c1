/*
 * Binds a layout whose root is a FrameLayout. The same view is exposed twice, as the root and as
 * the container field, and no child lookup by ID takes place.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerFragmentLivestreamBinding {
    public final FrameLayout container;
    private final FrameLayout rootView;

    public static FwLivestreamPlayerFragmentLivestreamBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FwLivestreamPlayerFragmentLivestreamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent for layout params but attached manually, so the
        // returned binding always wraps the layout root; parent must be non-null if attachToParent
        // is true.
        View root = inflater.inflate(R.layout.fw_livestream_player__fragment_livestream, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRootView() {
        return getRoot();
    }

    private FwLivestreamPlayerFragmentLivestreamBinding(FrameLayout rootView, FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    public static FwLivestreamPlayerFragmentLivestreamBinding bind(View rootView) {
        // No child is searched for, so the only checks are the null test here and the cast below.
        // A null root throws NullPointerException with message "rootView", and a root that is not
        // a FrameLayout throws ClassCastException.
        if (rootView != null) {
            FrameLayout frameLayout = (FrameLayout) rootView;
            // Passing frameLayout twice makes container and getRoot return the same object.
            return new FwLivestreamPlayerFragmentLivestreamBinding(frameLayout, frameLayout);
        }
        throw new NullPointerException("rootView");
    }
}
