/*
 * Binds the shopping cart view layout, which inflate places directly into a caller's container.
 * That container becomes the root, and bind resolves its badge view and cart image under it. A
 * missing child ends bind with a NullPointerException naming that child's id.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;

public final class FwShoppingCartViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View badge;

  @NonNull
  public final ImageView ivShoppingCart;

  private FwShoppingCartViewBinding(@NonNull View rootView, @NonNull View badge,
      @NonNull ImageView ivShoppingCart) {
    this.rootView = rootView;
    this.badge = badge;
    this.ivShoppingCart = ivShoppingCart;
  }

  @NonNull
  public static FwShoppingCartViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the content to parent immediately, so bind is given parent as the root to search.
    inflater.inflate(R.layout.fw_shopping__cart_view, parent);
    return bind(parent);
  }

  @NonNull
  public static FwShoppingCartViewBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run badge first, then iv_shopping_cart; the first null breaks out with id left at
    // that child's id.
    missingId: {
      id = R.id.badge;
      View badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.iv_shopping_cart;
      ImageView ivShoppingCart = ViewBindings.findChildViewById(rootView, id);
      if (ivShoppingCart == null) {
        break missingId;
      }

      return new FwShoppingCartViewBinding(rootView, badge, ivShoppingCart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
