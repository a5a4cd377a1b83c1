/*
 * Binds the color selector item of product details: a ConstraintLayout root with a
 * ProductColorSelectorView and a divider view. inflate builds the tree and optionally attaches it.
 * bind then resolves both children and builds the binding, or throws a NullPointerException naming
 * the first id it could not find.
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
import com.zendevia.shopping.internal.productdetails.colorselector.ProductColorSelectorView;

public final class FwShoppingItemProductDetailsColorSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProductColorSelectorView colorSelector;

  /**
   * Held as a plain View; only its presence under the id is checked.
   */
  @NonNull
  public final View divider;

  private FwShoppingItemProductDetailsColorSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProductColorSelectorView colorSelector, @NonNull View divider) {
    this.rootView = rootView;
    this.colorSelector = colorSelector;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingItemProductDetailsColorSelectorBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingItemProductDetailsColorSelectorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new root rather than parent; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.fw_shopping__item_product_details_color_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingItemProductDetailsColorSelectorBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // color_selector is checked first, so if both children are missing the exception names
      // color_selector.
      id = R.id.color_selector;
      ProductColorSelectorView colorSelector = ViewBindings.findChildViewById(rootView, id);
      if (colorSelector == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new FwShoppingItemProductDetailsColorSelectorBinding((ConstraintLayout) rootView,
          colorSelector, divider);
    }
    // id holds the failed lookup's id at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
