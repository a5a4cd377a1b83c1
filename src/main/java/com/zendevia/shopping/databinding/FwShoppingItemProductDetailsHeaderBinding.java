/*
 * Binds the product details header layout, exposing its ImagePagerView and ProductKeyMomentView
 * alongside the ConstraintLayout root. Both inflate overloads funnel into bind, which resolves
 * each child by id in a fixed order and throws NullPointerException with the resource name if
 * either is absent, so the fields are never null after construction.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;
import com.zendevia.shopping.internal.productdetails.imagepager.ImagePagerView;
import com.zendevia.shopping.view.ProductKeyMomentView;

public final class FwShoppingItemProductDetailsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImagePagerView imagePager;

  @NonNull
  public final ProductKeyMomentView keyMoment;

  @NonNull
  public static FwShoppingItemProductDetailsHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing a null parent means the layout is inflated with no parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingItemProductDetailsHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__item_product_details_header, parent, false);
    // Attaching manually after inflating with attachToRoot false keeps the inflated layout as the
    // root passed to bind, rather than parent; parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingItemProductDetailsHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imagePager;
      ImagePagerView imagePager = ViewBindings.findChildViewById(rootView, id);
      if (imagePager == null) {
        break missingId;
      }

      id = R.id.keyMoment;
      ProductKeyMomentView keyMoment =
          ViewBindings.findChildViewById(rootView, id);
      if (keyMoment == null) {
        break missingId;
      }

      return new FwShoppingItemProductDetailsHeaderBinding((ConstraintLayout) rootView, imagePager,
          keyMoment);
    }
    // Reached only by a break; getResourceName turns the int id into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingItemProductDetailsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImagePagerView imagePager, @NonNull ProductKeyMomentView keyMoment) {
    this.rootView = rootView;
    this.imagePager = imagePager;
    this.keyMoment = keyMoment;
  }
}
