/*
 * Binds the product details options row layout, collecting two divider views, a right arrow image
 * and three text views under a ConstraintLayout root. inflate inflates the layout and passes its
 * root to bind; bind looks each child up by id and either builds the binding with all six or
 * throws, so a partial binding is never returned.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;

public final class FwShoppingItemProductDetailsOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView ivArrowRight;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUnavailable;

  @NonNull
  public static FwShoppingItemProductDetailsOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingItemProductDetailsOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so parent only contributes layout params; attaching, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.fw_shopping__item_product_details_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingItemProductDetailsOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order fixes which id is reported: bottom divider, top divider, arrow, subtitle,
    // title, then unavailable label. If both tv_title and tv_unavailable are absent, id is
    // tv_title when the block breaks, so only that one is named.
    missingId: {
      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_unavailable;
      TextView tvUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (tvUnavailable == null) {
        break missingId;
      }

      // Casting requires the layout root to be a ConstraintLayout; otherwise ClassCastException is
      // thrown before any binding exists.
      return new FwShoppingItemProductDetailsOptionsBinding((ConstraintLayout) rootView,
          dividerBottom, dividerTop, ivArrowRight, tvSubTitle, tvTitle, tvUnavailable);
    }
    // Runs only after a break; the exception carries the resource name of the first missing child,
    // not all of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingItemProductDetailsOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ImageView ivArrowRight,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle, @NonNull TextView tvUnavailable) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.ivArrowRight = ivArrowRight;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.tvUnavailable = tvUnavailable;
  }
}
