/*
 * Holds the views of the loading-feed layout. inflate builds the layout and passes its root to
 * bind, which looks up the required progress bar and keeps it with the root. A missing child makes
 * bind throw instead of returning a partial binding.
 */
package com.zendevia.videofeed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.uikit.widget.FwProgressBar;
import com.zendevia.videofeed.R;

public final class FwVideoFeedViewLoadingFeedBinding {
    private final ConstraintLayout rootView;
    public final FwProgressBar progressBar;

    /**
     * Inflates without a parent, so nothing is attached.
     */
    public static FwVideoFeedViewLoadingFeedBinding inflate(LayoutInflater inflater) {
        return FwVideoFeedViewLoadingFeedBinding.inflate(inflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Always inflates detached and adds the root itself when attachToRoot is true, so viewGroup
     * may be null only when attachToRoot is false.
     */
    public static FwVideoFeedViewLoadingFeedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View root = layoutInflater.inflate(R.layout.fw_video_feed__view_loading_feed, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return FwVideoFeedViewLoadingFeedBinding.bind(root);
    }

    private  FwVideoFeedViewLoadingFeedBinding(ConstraintLayout rootView, FwProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    /**
     * The view must be the layout's root ConstraintLayout, or the cast fails. If progress_bar is
     * absent, the exception message names its resource.
     */
    public static FwVideoFeedViewLoadingFeedBinding bind(View view) {
        FwProgressBar progressBar;
        String missingId;
        int id = R.id.progress_bar;
        progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar == null) {
            missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FwVideoFeedViewLoadingFeedBinding((ConstraintLayout)view, progressBar);
    }
}
