/*
 * Binds the product color item layout: a FrameLayout root holding a ShapeableImageView and a plain
 * View. inflate inflates the layout and delegates to bind, which requires both children and throws
 * NullPointerException with the name of the first one not found.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FwShoppingProductColorItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, so only generic View operations such as visibility apply to it.
   */
  @NonNull
  public final View frameColorUnavailable;

  @NonNull
  public final ShapeableImageView ivProductColor;

  @NonNull
  public static FwShoppingProductColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingProductColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__product_color_item, parent, false);
    // Added here after inflating with attachToRoot false, so bind gets the inflated root; parent
    // must be non-null when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingProductColorItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // frameColorUnavailable is resolved first, so it is the id reported when both are absent.
      id = R.id.frameColorUnavailable;
      View frameColorUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (frameColorUnavailable == null) {
        break missingId;
      }

      id = R.id.ivProductColor;
      ShapeableImageView ivProductColor =
          ViewBindings.findChildViewById(rootView, id);
      if (ivProductColor == null) {
        break missingId;
      }

      return new FwShoppingProductColorItemBinding((FrameLayout) rootView, frameColorUnavailable,
          ivProductColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingProductColorItemBinding(@NonNull FrameLayout rootView,
      @NonNull View frameColorUnavailable, @NonNull ShapeableImageView ivProductColor) {
    this.rootView = rootView;
    this.frameColorUnavailable = frameColorUnavailable;
    this.ivProductColor = ivProductColor;
  }
}
