/*
 * Wraps a layout that is a single RecyclerView. getRoot and highlightProductsView return that same
 * object. inflate creates the view from the layout resource without attaching it through the
 * inflater, optionally adds it to the parent, and then binds it. bind needs no child lookups.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewHighlightedProductsBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView highlightProductsView;

  private FwLivestreamPlayerViewHighlightedProductsBinding(RecyclerView rootView,
      RecyclerView highlightProductsView) {
    this.rootView = rootView;
    this.highlightProductsView = highlightProductsView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewHighlightedProductsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewHighlightedProductsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, addView does the attaching and
    // parent must not be null.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_highlighted_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewHighlightedProductsBinding bind(View rootView) {
    // Rejects a null root up front with the message "rootView". Without this check, the cast below
    // would let null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is some other view type.
    RecyclerView highlightProductsView = (RecyclerView) rootView;

    return new FwLivestreamPlayerViewHighlightedProductsBinding((RecyclerView) rootView, highlightProductsView);
  }
}
