/*
 * Binds the next/previous video layout: a root ConstraintLayout holding two containers, their
 * preview images, arrow images and a guideline. inflate creates the view detached, adds it to the
 * parent only when asked, and passes it to bind. bind resolves seven children one at a time. The
 * first null lookup breaks out of the labelled block and throws an exception naming that ID, and
 * nothing is constructed unless all seven are found.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonNextPreviousVideoBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgArrowNextVideo;

    @NonNull
    public final ImageView imgArrowPrevVideo;

    @NonNull
    public final ImageView imgNextVideo;

    @NonNull
    public final ImageView imgPrevVideo;

    /**
     * Guideline is a View subclass, so it is found and held like the other children even though it
     * draws nothing itself.
     */
    @NonNull
    public final Guideline leftGuideLine;

    @NonNull
    public final ConstraintLayout nextVideoContainer;

    @NonNull
    public final ConstraintLayout prevVideoContainer;

    @NonNull
    public static FwPlayerCommonNextPreviousVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonNextPreviousVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so that bind works on the layout root rather than on the parent.
        View root = inflater.inflate(R.layout.fw_player_common__next_previous_video, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private FwPlayerCommonNextPreviousVideoBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imgArrowNextVideo, @NonNull ImageView imgArrowPrevVideo,
            @NonNull ImageView imgNextVideo, @NonNull ImageView imgPrevVideo,
            @NonNull Guideline leftGuideLine, @NonNull ConstraintLayout nextVideoContainer,
            @NonNull ConstraintLayout prevVideoContainer) {
        this.rootView = rootView;
        this.imgArrowNextVideo = imgArrowNextVideo;
        this.imgArrowPrevVideo = imgArrowPrevVideo;
        this.imgNextVideo = imgNextVideo;
        this.imgPrevVideo = imgPrevVideo;
        this.leftGuideLine = leftGuideLine;
        this.nextVideoContainer = nextVideoContainer;
        this.prevVideoContainer = prevVideoContainer;
    }

    @NonNull
    public static FwPlayerCommonNextPreviousVideoBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so the code after it can read the last ID that was
        // tried.
        int id;
        missingId: {
            // Checks run in this fixed order, so if several views are missing the error names the
            // earliest one; for example, img_arrow_next_video is reported before
            // next_video_container.
            id = R.id.img_arrow_next_video;
            ImageView imgArrowNextVideo = ViewBindings.findChildViewById(rootView, id);
            if (imgArrowNextVideo == null) {
                break missingId;
            }

            id = R.id.img_arrow_prev_video;
            ImageView imgArrowPrevVideo = ViewBindings.findChildViewById(rootView, id);
            if (imgArrowPrevVideo == null) {
                break missingId;
            }

            id = R.id.img_next_video;
            ImageView imgNextVideo = ViewBindings.findChildViewById(rootView, id);
            if (imgNextVideo == null) {
                break missingId;
            }

            id = R.id.img_prev_video;
            ImageView imgPrevVideo = ViewBindings.findChildViewById(rootView, id);
            if (imgPrevVideo == null) {
                break missingId;
            }

            id = R.id.left_guide_line;
            // The assignment casts the generic lookup result, so a non-Guideline view under this
            // ID throws ClassCastException instead of being reported as missing.
            Guideline leftGuideLine = ViewBindings.findChildViewById(rootView, id);
            if (leftGuideLine == null) {
                break missingId;
            }

            id = R.id.next_video_container;
            ConstraintLayout nextVideoContainer = ViewBindings.findChildViewById(rootView, id);
            if (nextVideoContainer == null) {
                break missingId;
            }

            id = R.id.prev_video_container;
            ConstraintLayout prevVideoContainer = ViewBindings.findChildViewById(rootView, id);
            if (prevVideoContainer == null) {
                break missingId;
            }

            // All seven lookups have succeeded here. The root cast throws ClassCastException if
            // the layout root is not a ConstraintLayout.
            return new FwPlayerCommonNextPreviousVideoBinding((ConstraintLayout) rootView,
                    imgArrowNextVideo, imgArrowPrevVideo, imgNextVideo, imgPrevVideo, leftGuideLine,
                    nextVideoContainer, prevVideoContainer);
        }
        // Reached only through a break. The numeric id is turned into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
