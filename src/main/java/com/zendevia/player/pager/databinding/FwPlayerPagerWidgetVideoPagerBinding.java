/*
 * Binds the video pager widget layout: a ConstraintLayout root holding a ViewPager2 and a progress
 * bar. inflate inflates the layout without attaching, adds the root to the parent on request, then
 * calls bind. bind resolves pager before progress and hands them to the private constructor; a
 * missing child stops binding with a NullPointerException.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zendevia.player.pager.R;
import com.zendevia.uikit.widget.FwProgressBar;

public final class FwPlayerPagerWidgetVideoPagerBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Non-null once bound; no adapter is set on it by this class.
     */
    public final ViewPager2 pager;

    public final FwProgressBar progress;

    public static FwPlayerPagerWidgetVideoPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * attachToParent true requires a non-null parent, since addView is called on it.
     */
    public static FwPlayerPagerWidgetVideoPagerBinding inflate(LayoutInflater inflater,
                                                               ViewGroup parent,
                                                               boolean attachToParent) {
        View root = inflater.inflate(R.layout.fw_player_pager__widget_video_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FwPlayerPagerWidgetVideoPagerBinding.bind(root);
    }

    public static FwPlayerPagerWidgetVideoPagerBinding bind(View rootView) {
        // Look up each required child view; the first missing one is reported by its id.
        int id;
        missingId:
        {
            // Pager is checked first; with both children missing, the message names pager, not
            // progress.
            id = R.id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.progress;
            FwProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new FwPlayerPagerWidgetVideoPagerBinding((ConstraintLayout) rootView, pager, progress);
        }
        // getResourceName resolves id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private FwPlayerPagerWidgetVideoPagerBinding(ConstraintLayout rootView,
                                                 ViewPager2 pager,
                                                 FwProgressBar progress) {
        this.rootView = rootView;
        this.pager = pager;
        this.progress = progress;
    }
}
