/*
 * Provides typed access to the views of the fw_ads_player__ima_fragment layout: a play/pause
 * button, containers, a call-to-action button, poll, question and subtitle views, a shopping
 * overlay, product cards, a video player view, and two included sub-layouts wrapped in nested
 * bindings. Both inflate overloads inflate the layout and then delegate to bind, and bind can also
 * be called directly on a root inflated elsewhere. bind resolves every id in a fixed sequence and
 * builds the instance only if none is missing; otherwise it throws and names the first absent id.
 * Every field is final and set once through the private constructor.
 */
package com.zendevia.ads.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.ads.player.R;
import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.poll.presentation.PollView;
import com.zendevia.player.common.widget.question.presentation.QuestionView;
import com.zendevia.player.common.widget.subtitle.SubtitleView;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.ProductCardsView;

public final class FwAdsPlayerImaFragmentBinding implements ViewBinding {
   /**
    * Top-level view of the layout, exposed by getRoot; because bind casts to ConstraintLayout, the
    * layout's root element has to be a ConstraintLayout.
    */
   private final ConstraintLayout rootView;

   public final PlayButtonView btnPlayPause;

   public final ConstraintLayout container;

   public final FwCtaButtonView ctaButton;

   public final PipAwareConstraintLayout pipAwareContainer;

   public final PollView pollView;

   /**
    * Kept as the included layout's binding, not as a View, so its inner views are accessed through
    * that binding.
    */
   public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

   public final ProductCardsView productCardsView;

   public final QuestionView questionView;

   public final ShoppingOverlay shoppingOverlay;

   public final SubtitleView subtitleView;

   /**
    * Like previousNextVideoLayout, this included sub-layout is exposed through its own binding
    * object.
    */
   public final FwPlayerCommonLayoutTitleBarBinding titleBar;

   public final VideoPlayerView videoPlayerView;

   private FwAdsPlayerImaFragmentBinding(ConstraintLayout rootView,
       PlayButtonView btnPlayPause, ConstraintLayout container,
       FwCtaButtonView ctaButton, PipAwareConstraintLayout pipAwareContainer,
       PollView pollView,
       FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
       ProductCardsView productCardsView, QuestionView questionView,
       ShoppingOverlay shoppingOverlay, SubtitleView subtitleView,
       FwPlayerCommonLayoutTitleBarBinding titleBar,
       VideoPlayerView videoPlayerView) {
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

   @Override
   public ConstraintLayout getRoot() {
     return rootView;
   }

   /**
    * Delegates with a null parent and no attachment, so the root is returned detached and without
    * layout params derived from a parent.
    */
   public static FwAdsPlayerImaFragmentBinding inflate(LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   public static FwAdsPlayerImaFragmentBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // Passing the parent with attachToRoot false lets the inflater generate matching layout
     // params without adding the view. Attachment happens only through the explicit addView below,
     // which needs a non-null parent whenever attachToParent is true.
     View root = inflater.inflate(R.layout.fw_ads_player__ima_fragment, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   public static FwAdsPlayerImaFragmentBinding bind(View rootView) {
     // Each lookup stores its id first so a missing view can be reported by name.
     int id;
     // A missing view breaks out of this labeled block and skips the constructor call, landing on
     // the throw after it. Because the checks run in this order, if both btn_play_pause and
     // subtitleView are missing, the exception reports btn_play_pause.
     missingId: {
       id = R.id.btn_play_pause;
       PlayButtonView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
       if (btnPlayPause == null) {
         break missingId;
       }

       id = R.id.container;
       ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
       if (container == null) {
         break missingId;
       }

       id = R.id.cta_button;
       FwCtaButtonView ctaButton = ViewBindings.findChildViewById(rootView, id);
       if (ctaButton == null) {
         break missingId;
       }

       id = R.id.pip_aware_container;
       PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
       if (pipAwareContainer == null) {
         break missingId;
       }

       id = R.id.pollView;
       PollView pollView = ViewBindings.findChildViewById(rootView, id);
       if (pollView == null) {
         break missingId;
       }

       id = R.id.previous_next_video_layout;
       View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
       if (previousNextVideoLayout == null) {
         break missingId;
       }
       // The included layout is located by its root id and then bound through that layout's own
       // bind, which performs lookups within that subtree.
       FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

       id = R.id.productCardsView;
       ProductCardsView productCardsView = ViewBindings.findChildViewById(rootView, id);
       if (productCardsView == null) {
         break missingId;
       }

       id = R.id.questionView;
       QuestionView questionView = ViewBindings.findChildViewById(rootView, id);
       if (questionView == null) {
         break missingId;
       }

       id = R.id.shopping_overlay;
       ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
       if (shoppingOverlay == null) {
         break missingId;
       }

       id = R.id.subtitleView;
       SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, id);
       if (subtitleView == null) {
         break missingId;
       }

       id = R.id.title_bar;
       View titleBar = ViewBindings.findChildViewById(rootView, id);
       if (titleBar == null) {
         break missingId;
       }
       // The title bar is handled the same way: its root View is found first and then wrapped by
       // its own binding.
       FwPlayerCommonLayoutTitleBarBinding binding_titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

       id = R.id.video_player_view;
       VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
       if (videoPlayerView == null) {
         break missingId;
       }

       // If bind receives a root that is not a ConstraintLayout, this cast fails with
       // ClassCastException.
       return new FwAdsPlayerImaFragmentBinding((ConstraintLayout) rootView, btnPlayPause, container,
           ctaButton, pipAwareContainer, pollView, binding_previousNextVideoLayout, productCardsView,
           questionView, shoppingOverlay, subtitleView, binding_titleBar, videoPlayerView);
     }
     // id keeps the value assigned just before the failed lookup, so the resource name in the
     // message is the one that was not found.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
