/*
 * View binding for the video player fragment layout, linking the layout's child views to typed
 * fields. inflate builds the layout without letting the inflater attach it, adds it to the parent
 * only on request, and then calls bind. bind looks up each required child by ID in a fixed order
 * and wraps the two included layouts, title bar and previous/next controls, in their own bindings.
 * The first missing view stops the lookup with a NullPointerException that names its resource.
 */
package com.zendevia.player.pager.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.poll.presentation.PollView;
import com.zendevia.player.common.widget.question.presentation.QuestionView;
import com.zendevia.player.common.widget.subtitle.SubtitleView;
import com.zendevia.player.pager.videoplayer.R;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.ProductCardsView;

/**
 * Every field is set by the private constructor from a lookup that bind has already checked for
 * null. titleBar and previousNextVideoLayout hold nested bindings rather than views.
 */
public final class FwVideoPlayerVideoPlayerFragmentBinding {
    public final PlayButtonView btnPlayPause;
    public final ConstraintLayout container;
    public final FwCtaButtonView ctaButton;
    public final PipAwareConstraintLayout pipAwareContainer;
    public final PollView pollView;
    public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;
    public final ProductCardsView productCardsView;
    public final QuestionView questionView;
    /**
     * Kept private and exposed through getRoot, typed as the ConstraintLayout that bind casts the
     * root to.
     */
    private final ConstraintLayout rootView;
    public final ShoppingOverlay shoppingOverlay;
    public final SubtitleView subtitleView;
    public final FwPlayerCommonLayoutTitleBarBinding titleBar;
    public final VideoPlayerView videoPlayerView;

    public static FwVideoPlayerVideoPlayerFragmentBinding inflate(LayoutInflater layoutInflater) {
        // With no parent, the inflater has nothing to build layout params from, so the root's
        // layout attributes from the XML are not applied until the view is added somewhere.
        return inflate(layoutInflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    // Same root, typed as a plain View
    public View getRootView() {
        return getRoot();
    }

    public static FwVideoPlayerVideoPlayerFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params for the root.
        // Attaching here instead would make inflate return the parent rather than the layout root
        // that bind needs.
        View root = layoutInflater.inflate(R.layout.fw_video_player__video_player_fragment, viewGroup, false);
        // When attachToParent is true, viewGroup must be non-null or addView throws a NullPointerException.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Private, so bind is the only way to get an instance, and every instance has passed its null
     * checks.
     */
    private FwVideoPlayerVideoPlayerFragmentBinding(ConstraintLayout rootView, PlayButtonView btnPlayPause, ConstraintLayout container, FwCtaButtonView ctaButton, PipAwareConstraintLayout pipAwareContainer, PollView pollView, FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout, ProductCardsView productCardsView, QuestionView questionView, ShoppingOverlay shoppingOverlay, SubtitleView subtitleView, FwPlayerCommonLayoutTitleBarBinding titleBar, VideoPlayerView videoPlayerView) {
        this.rootView = rootView;
        this.btnPlayPause = btnPlayPause;
        this.container = container;
        this.ctaButton = ctaButton;
        this.pipAwareContainer = pipAwareContainer;
        this.pollView = pollView;
        this.previousNextVideoLayout = previousNextVideoLayout;
        this.productCardsView = productCardsView;
        this.questionView = questionView;
        this.shoppingOverlay = shoppingOverlay;
        this.subtitleView = subtitleView;
        this.titleBar = titleBar;
        this.videoPlayerView = videoPlayerView;
    }

    /**
     * The view passed in must be the layout's root ConstraintLayout. Any other view type fails the
     * cast at construction, after all lookups have succeeded.
     */
    public static FwVideoPlayerVideoPlayerFragmentBinding bind(View view) {
        // Holds the title_bar lookup, which is assigned inside the combined condition below.
        View titleBarView;
        // id is reassigned before each lookup so that, on failure, it holds the ID of the first
        // view not found. For example, if cta_button is absent, the loop stops with id set to
        // R.id.cta_button and the error message names that view.
        int id = R.id.btn_play_pause;
        PlayButtonView playButtonView = ViewBindings.findChildViewById(view, id);
        if (playButtonView != null) {
            id = R.id.container;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, id);
            if (constraintLayout != null) {
                id = R.id.cta_button;
                FwCtaButtonView fwCtaButtonView = ViewBindings.findChildViewById(view, id);
                if (fwCtaButtonView != null) {
                    id = R.id.pip_aware_container;
                    PipAwareConstraintLayout pipAwareConstraintLayout = ViewBindings.findChildViewById(view, id);
                    if (pipAwareConstraintLayout != null) {
                        id = R.id.pollView;
                        PollView pollView = ViewBindings.findChildViewById(view, id);
                        if (pollView != null) {
                            id = R.id.previous_next_video_layout;
                            View previousNextVideoView = ViewBindings.findChildViewById(view, id);
                            if (previousNextVideoView != null) {
                                // The included layout's root is found as a plain View and handed
                                // to its own binding, whose bind may throw for its own missing
                                // children before the lookups below run.
                                FwPlayerCommonNextPreviousVideoBinding previousNextVideoBinding = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoView);
                                id = R.id.productCardsView;
                                ProductCardsView productCardsView = ViewBindings.findChildViewById(view, id);
                                if (productCardsView != null) {
                                    id = R.id.questionView;
                                    QuestionView questionView = ViewBindings.findChildViewById(view, id);
                                    if (questionView != null) {
                                        id = R.id.shopping_overlay;
                                        ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(view, id);
                                        if (shoppingOverlay != null) {
                                            id = R.id.subtitleView;
                                            SubtitleView subtitleView = ViewBindings.findChildViewById(view, id);
                                            // The title_bar lookup sits inside the condition.
                                            // Because && short-circuits, it runs and sets id only
                                            // after subtitleView is found, so a missing subtitle
                                            // still reports subtitleView's ID.
                                            if (subtitleView != null && (titleBarView = ViewBindings.findChildViewById(view, (id = R.id.title_bar))) != null) {
                                                // Like the previous/next controls, the title bar is
                                                // an included layout wrapped in its own binding.
                                                FwPlayerCommonLayoutTitleBarBinding titleBarBinding = FwPlayerCommonLayoutTitleBarBinding.bind(titleBarView);
                                                id = R.id.video_player_view;
                                                VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(view, id);
                                                if (videoPlayerView != null) {
                                                    // All thirteen lookups have succeeded here. The cast
                                                    // requires the root to be a ConstraintLayout.
                                                    return new FwVideoPlayerVideoPlayerFragmentBinding((ConstraintLayout) view, playButtonView, constraintLayout, fwCtaButtonView, pipAwareConstraintLayout, pollView, previousNextVideoBinding, productCardsView, questionView, shoppingOverlay, subtitleView, titleBarBinding, videoPlayerView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed null check falls through to here. getResourceName turns the saved integer
        // ID into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
