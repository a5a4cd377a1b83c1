/*
 * Binds the activity player layout to typed fields. inflate inflates the layout, adds it to a
 * parent only when asked, and passes the root to bind. bind finds the container and loader
 * children, reuses the root as mainContainer, and builds the holder through the private
 * constructor. A missing child stops binding with a NullPointerException that names its resource.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.R;
import com.zendevia.uikit.widget.FwProgressBar;

public final class FwPlayerPagerActivityPlayerBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final FrameLayout container;

    public final FwProgressBar loader;

    /**
     * Same object as rootView; bind takes it from the root itself, not from a child lookup.
     */
    public final FrameLayout mainContainer;

    public static FwPlayerPagerActivityPlayerBinding inflate(LayoutInflater inflater) {
        // Passes a null parent with false, so the addView branch below is skipped.
        return inflate(inflater, null, false);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FwPlayerPagerActivityPlayerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false so attaching happens only through addView below; the parent
        // still supplies layout params for the root.
        View root = inflater.inflate(R.layout.fw_player_pager__activity_player, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true but parent is null.
            parent.addView(root);
        }
        return FwPlayerPagerActivityPlayerBinding.bind(root);
    }

    public static FwPlayerPagerActivityPlayerBinding bind(View rootView) {
        // Look up each required child view; the first missing one is reported by its id.
        int id;
        missingId:
        {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.loader;
            FwProgressBar loader = ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }

            FrameLayout mainContainer = (FrameLayout) rootView;

            // A root that is not a FrameLayout fails this cast with ClassCastException.
            return new FwPlayerPagerActivityPlayerBinding((FrameLayout) rootView, container, loader,
                                                          mainContainer);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerActivityPlayerBinding(
            FrameLayout rootView,
            FrameLayout container,
            FwProgressBar loader,
            FrameLayout mainContainer
    ) {
        this.rootView = rootView;
        this.container = container;
        this.loader = loader;
        this.mainContainer = mainContainer;
    }
}
