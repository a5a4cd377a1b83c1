/*
 * Holds the views of the story block layout: the player container, the loader and the
 * picture-in-picture cover. `inflate` always inflates without attaching and then adds the root to
 * the parent only when asked, before handing it to `bind`. `bind` looks up each required child in
 * turn and fails with the ID of the first one missing.
 */
package com.zendevia.storyblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.storyblock.R;
import com.zendevia.uikit.widget.FwProgressBar;

/**
 * Binding of the story block view: the container its player pager goes into, the loader and the
 * cover shown while its player is in picture-in-picture.
 */
public final class FwStoryBlockStoryblockViewBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout container;
    public final FwProgressBar loader;
    public final View pipCover;

    private FwStoryBlockStoryblockViewBinding(FrameLayout rootView, FrameLayout container, FwProgressBar loader, View pipCover) {
        this.rootView = rootView;
        this.container = container;
        this.loader = loader;
        this.pipCover = pipCover;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FwStoryBlockStoryblockViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params suited to it; attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.fw_story_block__storyblock_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FwStoryBlockStoryblockViewBinding bind(View rootView) {
        // `id` always holds the ID that was looked up last, so if a lookup fails the exception
        // names exactly that view. For example, a missing loader reports `R.id.loader`.
        int id = R.id.container;
        FrameLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = R.id.loader;
            FwProgressBar loader = ViewBindings.findChildViewById(rootView, id);
            if (loader != null) {
                id = R.id.pip_cover;
                View pipCover = ViewBindings.findChildViewById(rootView, id);
                if (pipCover != null) {
                    // The root is cast to `FrameLayout`, so the layout's root must be one.
                    return new FwStoryBlockStoryblockViewBinding((FrameLayout) rootView, container, loader, pipCover);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
