/*
 * Wraps a layout that is a single AppCompatTextView. It is exposed as both the root and the count
 * field, which are one object. inflate builds the view from the layout resource and passes it to
 * bind. bind rejects null and casts the root, with no child lookups.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewViewerCountBinding implements ViewBinding {
  private final AppCompatTextView rootView;

  public final AppCompatTextView count;

  private FwLivestreamPlayerViewViewerCountBinding(AppCompatTextView rootView,
      AppCompatTextView count) {
    this.rootView = rootView;
    this.count = count;
  }

  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewViewerCountBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewViewerCountBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. When attachToParent is true, the addView call attaches
    // the view and parent must be non-null.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_viewer_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewViewerCountBinding bind(View rootView) {
    // Throws NullPointerException with the message "rootView" so that a null root does not pass
    // the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView throws ClassCastException here.
    AppCompatTextView count = (AppCompatTextView) rootView;

    return new FwLivestreamPlayerViewViewerCountBinding((AppCompatTextView) rootView, count);
  }
}
