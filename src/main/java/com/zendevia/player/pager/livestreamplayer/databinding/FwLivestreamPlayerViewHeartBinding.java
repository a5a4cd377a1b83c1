/*
 * Wraps a layout that is a single ImageView. The root and the heartImage field are the same
 * object. inflate builds the view from the layout resource and passes it to bind, which does no id
 * lookups.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewHeartBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView heartImage;

  private FwLivestreamPlayerViewHeartBinding(ImageView rootView, ImageView heartImage) {
    this.rootView = rootView;
    this.heartImage = heartImage;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewHeartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewHeartBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A null parent is allowed unless attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_heart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewHeartBinding bind(View rootView) {
    // This is the only check: bind performs no lookup that could fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is this one view, so a cast stands in for a lookup. A root of another type
    // throws ClassCastException.
    ImageView heartImage = (ImageView) rootView;

    return new FwLivestreamPlayerViewHeartBinding((ImageView) rootView, heartImage);
  }
}
