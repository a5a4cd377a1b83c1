/*
 * Binds a layout holding one required MaterialButton with id cta. inflate adds the views into a
 * parent and binds against that parent; bind searches any given root and throws when the button is
 * missing.
 */
package com.zendevia.cta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.R;
import com.google.android.material.button.MaterialButton;

public final class FwCtaBtnCtaBinding {
  private final View rootView;

  public final MaterialButton cta;

  private FwCtaBtnCtaBinding(View rootView, MaterialButton cta) {
    this.rootView = rootView;
    this.cta = cta;
  }

  public View getRoot() {
    return rootView;
  }

  public static FwCtaBtnCtaBinding bind(View rootView) {
    int id;
    // A null lookup breaks out of this labeled block, skipping construction, so the code below
    // names the missing id by its resource name.
    missingId: {
      id = R.id.cta;
      MaterialButton cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      return new FwCtaBtnCtaBinding(rootView, cta);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FwCtaBtnCtaBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the views are attached to it, so bind runs on parent and getRoot
    // later returns parent itself.
    inflater.inflate(R.layout.fw_cta__btn_cta, parent);
    return bind(parent);
  }
}
