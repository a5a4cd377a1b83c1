/*
 * Wraps a layout that is a single ImageView, exposed both as the root and as imgShoppingBag, which
 * are the same object. inflate builds the view from the layout resource and passes it to bind.
 * bind only checks the root for null and casts it.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewShoppingBagBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView imgShoppingBag;

  private FwLivestreamPlayerViewShoppingBagBinding(ImageView rootView,
      ImageView imgShoppingBag) {
    this.rootView = rootView;
    this.imgShoppingBag = imgShoppingBag;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewShoppingBagBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewShoppingBagBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. If attachToParent is true, addView attaches the view and parent
    // must not be null.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_shopping_bag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewShoppingBagBinding bind(View rootView) {
    // A null root fails here with the message "rootView" instead of passing the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is needed because the layout has one view. A root of another type throws
    // ClassCastException.
    ImageView imgShoppingBag = (ImageView) rootView;

    return new FwLivestreamPlayerViewShoppingBagBinding((ImageView) rootView, imgShoppingBag);
  }
}
