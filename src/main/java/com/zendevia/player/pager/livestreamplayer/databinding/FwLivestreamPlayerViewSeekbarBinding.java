/*
 * Holds typed references to a seekbar layout: a ConstraintLayout root, an AppCompatSeekBar and
 * three TextViews. The inflate overloads create the tree from the layout resource and hand it to
 * bind. bind looks up the four children by id in a fixed order, with the root cast in between. It
 * returns only when every lookup succeeds; otherwise it throws a NullPointerException naming the
 * first id not found.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewSeekbarBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatSeekBar seekbar;

  /**
   * The same object as rootView, obtained by casting the root rather than by a lookup.
   */
  public final ConstraintLayout seekbarContainer;

  public final TextView tvDuration;

  public final TextView tvProgress;

  public final TextView tvSeparator;

  private FwLivestreamPlayerViewSeekbarBinding(ConstraintLayout rootView,
      AppCompatSeekBar seekbar, ConstraintLayout seekbarContainer, TextView tvDuration,
      TextView tvProgress, TextView tvSeparator) {
    this.rootView = rootView;
    this.seekbar = seekbar;
    this.seekbarContainer = seekbarContainer;
    this.tvDuration = tvDuration;
    this.tvProgress = tvProgress;
    this.tvSeparator = tvSeparator;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewSeekbarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewSeekbarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the optional addView below does it. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewSeekbarBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.seekbar;
      // The seekbar is checked before the root is cast. A missing seekbar is therefore reported
      // even when the root is not a ConstraintLayout.
      AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      // If the seekbar was found but the root is not a ConstraintLayout, this cast throws
      // ClassCastException before the text views are looked up.
      ConstraintLayout seekbarContainer = (ConstraintLayout) rootView;

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_separator;
      TextView tvSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvSeparator == null) {
        break missingId;
      }

      return new FwLivestreamPlayerViewSeekbarBinding((ConstraintLayout) rootView, seekbar,
          seekbarContainer, tvDuration, tvProgress, tvSeparator);
    }
    // For example, with tv_progress absent, id is R.id.tv_progress here and tv_separator is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
