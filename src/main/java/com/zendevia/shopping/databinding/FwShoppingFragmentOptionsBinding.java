/*
 * Binds the options fragment layout. inflate builds the tree and optionally adds it to a parent.
 * bind resolves the one required child, an OverscrollRecyclerView for options, and wraps it with
 * the ConstraintLayout root.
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

public final class FwShoppingFragmentOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OverscrollRecyclerView rvOptions;

  private FwShoppingFragmentOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull OverscrollRecyclerView rvOptions) {
    this.rootView = rootView;
    this.rvOptions = rvOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingFragmentOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the returned root has no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingFragmentOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent while passing false lets the root take parent's layout params
    // without attaching; addView below attaches only when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_shopping__fragment_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingFragmentOptionsBinding bind(@NonNull View rootView) {
    // Look up the required child; if missing it is reported by its id.
    int id;
    missingId: {
      id = R.id.rvOptions;
      OverscrollRecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FwShoppingFragmentOptionsBinding((ConstraintLayout) rootView, rvOptions);
    }
    // Reached only through the break above; getResourceName turns the failed id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
