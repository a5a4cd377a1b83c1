/*
 * Binds a small layout whose FrameLayout root holds one text view. inflate builds the tree and
 * bind finds that text view by ID, throwing with the ID's resource name if it is absent.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerEnterLivestreamBinding {
    private final FrameLayout rootView;
    public final TextView tapToEnter;

    public static FwLivestreamPlayerEnterLivestreamBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * The view is inflated against parent but not attached, then added manually so the root itself
     * is returned; parent must be non-null when attachToParent is true.
     */
    public static FwLivestreamPlayerEnterLivestreamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fw_livestream_player__enter_livestream, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRootView() {
        return getRoot();
    }

    private FwLivestreamPlayerEnterLivestreamBinding(FrameLayout rootView, TextView tapToEnter) {
        this.rootView = rootView;
        this.tapToEnter = tapToEnter;
    }

    public static FwLivestreamPlayerEnterLivestreamBinding bind(View rootView) {
        // With only one lookup, reaching the throw below always means tapToEnter was not found.
        int id = R.id.tapToEnter;
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView != null) {
            // The cast requires a FrameLayout root; other root types throw ClassCastException.
            return new FwLivestreamPlayerEnterLivestreamBinding((FrameLayout) rootView, textView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
