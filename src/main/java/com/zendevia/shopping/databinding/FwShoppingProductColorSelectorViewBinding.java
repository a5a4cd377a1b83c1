/*
 * Binds the color selector view layout: a RecyclerView and two text views, a color label and a
 * color value, under a ConstraintLayout root. inflate inflates the layout and delegates to bind,
 * which resolves the three children by id in order and throws NullPointerException naming the
 * first one absent, so every field is non-null after construction.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;

public final class FwShoppingProductColorSelectorViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound without an adapter or layout manager; a RecyclerView shows no items until both are set.
   */
  @NonNull
  public final RecyclerView rvColorImages;

  @NonNull
  public final TextView tvColorLabel;

  @NonNull
  public final TextView tvColorValue;

  @NonNull
  public static FwShoppingProductColorSelectorViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingProductColorSelectorViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps inflate returning the layout root; attachment follows only when
    // asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fw_shopping__product_color_selector_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingProductColorSelectorViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_color_images;
      RecyclerView rvColorImages = ViewBindings.findChildViewById(rootView, id);
      if (rvColorImages == null) {
        break missingId;
      }

      id = R.id.tv_color_label;
      TextView tvColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvColorLabel == null) {
        break missingId;
      }

      id = R.id.tv_color_value;
      TextView tvColorValue = ViewBindings.findChildViewById(rootView, id);
      if (tvColorValue == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FwShoppingProductColorSelectorViewBinding((ConstraintLayout) rootView,
          rvColorImages, tvColorLabel, tvColorValue);
    }
    // Reached only on a break, with id naming the first missing child, for example tv_color_label
    // if the RecyclerView resolved but the label did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingProductColorSelectorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvColorImages, @NonNull TextView tvColorLabel,
      @NonNull TextView tvColorValue) {
    this.rootView = rootView;
    this.rvColorImages = rvColorImages;
    this.tvColorLabel = tvColorLabel;
    this.tvColorValue = tvColorValue;
  }
}
