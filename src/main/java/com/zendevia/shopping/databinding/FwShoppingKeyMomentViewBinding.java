/*
 * Binds the key moment view layout, whose FrameLayout root holds two AppCompatTextViews, one dark
 * and one light. inflate produces the layout and passes it to bind, which requires both text views
 * and throws NullPointerException naming the first one not found.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;

public final class FwShoppingKeyMomentViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView keyMomentDark;

  @NonNull
  public final AppCompatTextView keyMomentLight;

  @NonNull
  public static FwShoppingKeyMomentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment; the root receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingKeyMomentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_shopping__key_moment_view, parent, false);
    // Added after inflating with attachToRoot false so bind receives the inflated root, not
    // parent; requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingKeyMomentViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // keyMomentDark is checked first, so if both are absent the error names keyMomentDark.
      id = R.id.keyMomentDark;
      AppCompatTextView keyMomentDark =
          ViewBindings.findChildViewById(rootView, id);
      if (keyMomentDark == null) {
        break missingId;
      }

      id = R.id.keyMomentLight;
      AppCompatTextView keyMomentLight =
          ViewBindings.findChildViewById(rootView, id);
      if (keyMomentLight == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new FwShoppingKeyMomentViewBinding((FrameLayout) rootView, keyMomentDark,
          keyMomentLight);
    }
    // getResourceName expands the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingKeyMomentViewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView keyMomentDark, @NonNull AppCompatTextView keyMomentLight) {
    this.rootView = rootView;
    this.keyMomentDark = keyMomentDark;
    this.keyMomentLight = keyMomentLight;
  }
}
