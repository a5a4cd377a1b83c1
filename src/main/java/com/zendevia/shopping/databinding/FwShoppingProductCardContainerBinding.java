/*
 * Binds the product card container layout: a FrameLayout root with an inner FrameLayout and an
 * overlay view. Both inflate overloads end in bind, which resolves the two children by id and
 * throws if either is absent, so the fields are non-null once built.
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

public final class FwShoppingProductCardContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as FrameLayout, a ViewGroup, so callers can add child views into it directly.
   */
  @NonNull
  public final FrameLayout customCardContainer;

  @NonNull
  public final View overlay;

  @NonNull
  public static FwShoppingProductCardContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingProductCardContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__product_card_container, parent, false);
    // Attach is done manually after inflating with attachToRoot false; passing true with a null
    // parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingProductCardContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // custom_card_container is looked up first, so when both children are absent the exception
      // names it.
      id = R.id.custom_card_container;
      FrameLayout customCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (customCardContainer == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // Requires the layout root to be a FrameLayout; any other type throws ClassCastException.
      return new FwShoppingProductCardContainerBinding((FrameLayout) rootView, customCardContainer,
          overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingProductCardContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout customCardContainer, @NonNull View overlay) {
    this.rootView = rootView;
    this.customCardContainer = customCardContainer;
    this.overlay = overlay;
  }
}
