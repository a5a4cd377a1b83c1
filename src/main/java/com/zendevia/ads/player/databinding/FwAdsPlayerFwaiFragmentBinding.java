/*
 * Provides typed access to the views of the fw_ads_player__fwai_fragment layout: an ad badge, two
 * constraint containers, a call-to-action button, a video player view, and two included
 * sub-layouts that are each wrapped in their own binding. A caller either inflates the layout
 * through one of the inflate overloads or hands an already inflated root to bind. Both paths end
 * in bind, which looks up every view by id and creates an instance only when all of them are
 * present. The constructor sets all fields exactly once, so an instance always describes a single
 * root view.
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
import com.zendevia.player.common.widget.adbadge.AdBadgeView;

public final class FwAdsPlayerFwaiFragmentBinding implements ViewBinding {
   /**
    * The layout's top-level view, returned by getRoot; bind casts the root to ConstraintLayout, so
    * the layout's root element must be one.
    */
   private final ConstraintLayout rootView;

   public final AdBadgeView adBadge;

   public final ConstraintLayout container;

   public final FwCtaButtonView ctaButton;

   public final PipAwareConstraintLayout pipAwareContainer;

   /**
    * Stored as a nested binding rather than a View, so the included layout's own views are reached
    * through this object's fields.
    */
   public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

   public final FwPlayerCommonLayoutTitleBarBinding titleBar;

   public final VideoPlayerView videoPlayerView;

   private FwAdsPlayerFwaiFragmentBinding(ConstraintLayout rootView,
       AdBadgeView adBadge, ConstraintLayout container,
       FwCtaButtonView ctaButton, PipAwareConstraintLayout pipAwareContainer,
       FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
       FwPlayerCommonLayoutTitleBarBinding titleBar,
       VideoPlayerView videoPlayerView) {
     this.rootView = rootView;
     this.adBadge = adBadge;
     this.container = container;
     this.ctaButton = ctaButton;
     this.pipAwareContainer = pipAwareContainer;
     this.previousNextVideoLayout = previousNextVideoLayout;
     this.titleBar = titleBar;
     this.videoPlayerView = videoPlayerView;
   }

   @Override
   public ConstraintLayout getRoot() {
     return rootView;
   }

   /**
    * Without a parent, the inflater cannot build layout params from one, and the returned root is
    * attached to nothing.
    */
   public static FwAdsPlayerFwaiFragmentBinding inflate(LayoutInflater inflater) {
     return inflate(inflater, null, false);
   }

   public static FwAdsPlayerFwaiFragmentBinding inflate(LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // The parent goes in with attachToRoot false so the inflater can still derive layout params
     // from it, while attachment is decided separately below. When attachToParent is true, parent
     // must be non-null because addView is called on it.
     View root = inflater.inflate(R.layout.fw_ads_player__fwai_fragment, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   public static FwAdsPlayerFwaiFragmentBinding bind(View rootView) {
     // Each lookup stores its id first so a missing view can be reported by name.
     int id;
     // Any failed lookup breaks out of this labeled block to the throw below, so only a complete
     // set of views reaches the constructor. Lookups run in a fixed order: if both ad_badge and
     // title_bar are absent, the message names ad_badge because it is checked first.
     missingId: {
       id = R.id.ad_badge;
       AdBadgeView adBadge = ViewBindings.findChildViewById(rootView, id);
       if (adBadge == null) {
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

       id = R.id.previous_next_video_layout;
       View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
       if (previousNextVideoLayout == null) {
         break missingId;
       }
       // The included layout's root is found as a plain View and then handed to that layout's own
       // bind, which resolves the views inside it.
       FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

       id = R.id.title_bar;
       View titleBar = ViewBindings.findChildViewById(rootView, id);
       if (titleBar == null) {
         break missingId;
       }
       FwPlayerCommonLayoutTitleBarBinding binding_titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

       id = R.id.video_player_view;
       VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
       if (videoPlayerView == null) {
         break missingId;
       }

       // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
       return new FwAdsPlayerFwaiFragmentBinding((ConstraintLayout) rootView, adBadge, container,
           ctaButton, pipAwareContainer, binding_previousNextVideoLayout, binding_titleBar,
           videoPlayerView);
     }
     // After a break, id still holds the id whose lookup failed, and getResourceName turns it into
     // the full resource name for the exception message.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
