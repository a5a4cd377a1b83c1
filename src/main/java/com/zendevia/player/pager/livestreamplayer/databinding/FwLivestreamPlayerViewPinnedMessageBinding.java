/*
 * Holds typed references to a pinned-message layout with a ConstraintLayout root, two ImageViews
 * and an AppCompatTextView. The inflate overloads create the tree from the layout resource and
 * pass it to bind. bind looks up the three children by id in order and either returns a binding
 * with all fields set or throws a NullPointerException naming the first missing id.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewPinnedMessageBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind casts the root rather than searching for it.
   */
  public final ConstraintLayout container;

  public final ImageView ivPinImage;

  public final ImageView ivUpArrow;

  public final AppCompatTextView tvMessage;

  private FwLivestreamPlayerViewPinnedMessageBinding(ConstraintLayout rootView,
      ConstraintLayout container, ImageView ivPinImage, ImageView ivUpArrow,
      AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.container = container;
    this.ivPinImage = ivPinImage;
    this.ivUpArrow = ivUpArrow;
    this.tvMessage = tvMessage;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewPinnedMessageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewPinnedMessageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so the parent only supplies layout parameters.
    // attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_pinned_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewPinnedMessageBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast comes before any lookup. A root of another type therefore throws
      // ClassCastException before any missing child is reported.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups run in this order. If iv_up_arrow and tv_message are both absent, only iv_up_arrow
      // is reported.
      id = R.id.iv_pin_image;
      ImageView ivPinImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPinImage == null) {
        break missingId;
      }

      id = R.id.iv_up_arrow;
      ImageView ivUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUpArrow == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new FwLivestreamPlayerViewPinnedMessageBinding((ConstraintLayout) rootView, container,
          ivPinImage, ivUpArrow, tvMessage);
    }
    // id still holds the last value assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
