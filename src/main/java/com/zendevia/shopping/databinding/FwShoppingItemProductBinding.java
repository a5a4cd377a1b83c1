/*
 * Binds a product item layout to six typed children: the product image, a ProductKeyMomentView, a
 * sold-out overlay with its label, and subtitle and title texts. inflate creates the
 * ConstraintLayout tree and may attach it. bind finds each child in a fixed order and returns the
 * binding only when all six exist. The first absent child stops the search and is named in a
 * NullPointerException.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;
import com.zendevia.shopping.view.ProductKeyMomentView;
import com.google.android.material.imageview.ShapeableImageView;

public final class FwShoppingItemProductBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivProductIcon;

  @NonNull
  public final ProductKeyMomentView keyMoment;

  /**
   * A plain View, so any view type in the layout with this id satisfies the lookup.
   */
  @NonNull
  public final View soldOutOverlay;

  @NonNull
  public final TextView tvSoldOut;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private FwShoppingItemProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivProductIcon, @NonNull ProductKeyMomentView keyMoment,
      @NonNull View soldOutOverlay, @NonNull TextView tvSoldOut, @NonNull TextView tvSubTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivProductIcon = ivProductIcon;
    this.keyMoment = keyMoment;
    this.soldOutOverlay = soldOutOverlay;
    this.tvSoldOut = tvSoldOut;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__item_product, parent, false);
    // attachToParent true requires a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingItemProductBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Checks run ivProductIcon, keyMoment, soldOutOverlay, tvSoldOut, tvSubTitle, tvTitle. For
    // example, if tvSoldOut and tvTitle are both missing, the break at tvSoldOut leaves id as
    // R.id.tvSoldOut and tvTitle is never looked up.
    missingId: {
      id = R.id.ivProductIcon;
      ShapeableImageView ivProductIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProductIcon == null) {
        break missingId;
      }

      id = R.id.keyMoment;
      ProductKeyMomentView keyMoment = ViewBindings.findChildViewById(rootView, id);
      if (keyMoment == null) {
        break missingId;
      }

      id = R.id.soldOutOverlay;
      View soldOutOverlay = ViewBindings.findChildViewById(rootView, id);
      if (soldOutOverlay == null) {
        break missingId;
      }

      id = R.id.tvSoldOut;
      TextView tvSoldOut = ViewBindings.findChildViewById(rootView, id);
      if (tvSoldOut == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order; the cast requires a
      // ConstraintLayout root.
      return new FwShoppingItemProductBinding((ConstraintLayout) rootView, ivProductIcon,
          keyMoment, soldOutOverlay, tvSoldOut, tvSubTitle, tvTitle);
    }
    // Reached only by a break, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
