/*
 * Binds the product title layout: product name, price and original price text views, a fallback
 * link image and a constraint Barrier, all under a ConstraintLayout root. The inflate overloads
 * inflate the layout and delegate to bind, which resolves the five children by id in order and
 * throws if any lookup returns null, so a constructed binding always holds non-null references.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;

public final class FwShoppingItemProductTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivProductLinkFallback;

  /**
   * Barrier is a ConstraintLayout helper that takes its position from the views it references;
   * here it is bound like any other child view.
   */
  @NonNull
  public final Barrier titleBarrier;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public static FwShoppingItemProductTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingItemProductTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__item_product_title, parent, false);
    // Attaching here rather than through inflate keeps the inflated layout as the root passed to
    // bind; a null parent with this flag true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingItemProductTitleBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the failure path can name it; with all five present the
    // block returns and the code after it is never reached.
    missingId: {
      id = R.id.iv_product_link_fallback;
      ImageView ivProductLinkFallback = ViewBindings.findChildViewById(rootView, id);
      if (ivProductLinkFallback == null) {
        break missingId;
      }

      id = R.id.title_barrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      return new FwShoppingItemProductTitleBinding((ConstraintLayout) rootView,
          ivProductLinkFallback, titleBarrier, tvOriginalPrice, tvPrice, tvProductName);
    }
    // Converts the numeric id of the first absent child into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingItemProductTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivProductLinkFallback, @NonNull Barrier titleBarrier,
      @NonNull TextView tvOriginalPrice, @NonNull TextView tvPrice,
      @NonNull TextView tvProductName) {
    this.rootView = rootView;
    this.ivProductLinkFallback = ivProductLinkFallback;
    this.titleBarrier = titleBarrier;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPrice = tvPrice;
    this.tvProductName = tvProductName;
  }
}
