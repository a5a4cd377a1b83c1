/*
 * Holds the views of the video-feed layout. inflate builds the layout, and bind looks up the error
 * text, progress bar and recycler view under the root ConstraintLayout. The root serves as both
 * rootView and parentLayout. bind throws, naming the first missing child, rather than returning a
 * partial binding.
 */
package com.zendevia.videofeed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.uikit.widget.FwProgressBar;
import com.zendevia.videofeed.FireworkRecyclerView;
import com.zendevia.videofeed.R;

public final class FwVideoFeedViewVideoFeedBinding {
    private final ConstraintLayout rootView;
    public final TextView errorView;
    public final ConstraintLayout parentLayout;
    public final FwProgressBar progressBar;
    public final FireworkRecyclerView recyclerView;

    public static FwVideoFeedViewVideoFeedBinding inflate(LayoutInflater inflater) {
        return FwVideoFeedViewVideoFeedBinding.inflate(inflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Always inflates detached and adds the view itself when attachToRoot is true, so viewGroup
     * may be null only when attachToRoot is false.
     */
    public static FwVideoFeedViewVideoFeedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View view = layoutInflater.inflate(R.layout.fw_video_feed__view_video_feed, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(view);
        }
        return FwVideoFeedViewVideoFeedBinding.bind(view);
    }

    /**
     * Looks up error_view, progress_bar and recycler_view in that order, setting id before each
     * lookup, so on failure id holds the first one not found. For example, with error_view present
     * and progress_bar missing, the message names progress_bar. The root is cast only after
     * error_view is found.
     */
    public static FwVideoFeedViewVideoFeedBinding bind(View view) {
        String missingId;
        int id = R.id.error_view;
        TextView textView = ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout)view;
            id = R.id.progress_bar;
            FwProgressBar fwProgressBar = ViewBindings.findChildViewById(view, id);
            if (fwProgressBar != null) {
                id = R.id.recycler_view;
                FireworkRecyclerView fireworkRecyclerView = ViewBindings.findChildViewById(view, id);
                if (fireworkRecyclerView != null) {
                    return new FwVideoFeedViewVideoFeedBinding(constraintLayout, textView, constraintLayout, fwProgressBar, fireworkRecyclerView);
                }
            }
        }
        missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parentLayout receives the same root object as rootView.
     */
    private  FwVideoFeedViewVideoFeedBinding(ConstraintLayout rootView, TextView errorView, ConstraintLayout parentLayout, FwProgressBar progressBar, FireworkRecyclerView recyclerView) {
        this.rootView = rootView;
        this.errorView = errorView;
        this.parentLayout = parentLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}
