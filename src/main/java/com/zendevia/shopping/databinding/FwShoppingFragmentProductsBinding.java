/*
 * Binds the products fragment layout, a ConstraintLayout root holding one required
 * OverscrollRecyclerView for products. bind throws when that list is missing rather than returning
 * a partial binding.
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
import com.zendevia.shopping.view.OverscrollRecyclerView;

public final class FwShoppingFragmentProductsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OverscrollRecyclerView rvProducts;

  private FwShoppingFragmentProductsBinding(@NonNull ConstraintLayout rootView,
      @NonNull OverscrollRecyclerView rvProducts) {
    this.rootView = rootView;
    this.rvProducts = rvProducts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingFragmentProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached binding; nothing is added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingFragmentProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__fragment_products, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingFragmentProductsBinding bind(@NonNull View rootView) {
    // Look up the required child; if missing it is reported by its id.
    int id;
    missingId: {
      id = R.id.rvProducts;
      // The lookup searches below rootView by id; a null result means the layout has no view with
      // R.id.rvProducts.
      OverscrollRecyclerView rvProducts = ViewBindings.findChildViewById(rootView, id);
      if (rvProducts == null) {
        break missingId;
      }

      return new FwShoppingFragmentProductsBinding((ConstraintLayout) rootView, rvProducts);
    }
    // Builds the NullPointerException message from the resource name of the id that failed, so the
    // missing view is named rather than numbered.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
