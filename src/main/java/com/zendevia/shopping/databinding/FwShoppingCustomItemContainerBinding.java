/*
 * Wraps the custom item container layout, a lone FrameLayout with no bound children, so bind only
 * checks for null and casts the root.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.shopping.R;

public final class FwShoppingCustomItemContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FwShoppingCustomItemContainerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingCustomItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating unattached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingCustomItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__custom_item_container, parent, false);
    // The view is inflated with attach false and added here only when asked; parent must then be
    // non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingCustomItemContainerBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what stops a null root being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FwShoppingCustomItemContainerBinding((FrameLayout) rootView);
  }
}
