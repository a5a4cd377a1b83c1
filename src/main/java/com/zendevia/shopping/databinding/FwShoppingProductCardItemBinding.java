/*
 * Binds the product card item layout: a product image with a placeholder container, background and
 * text, the title, price and original price, and a CTA label container with its label and arrow,
 * all under a ConstraintLayout root. inflate inflates the layout and hands the root to bind, which
 * looks up all ten children by id in a fixed order. Any lookup that returns null aborts binding
 * with a NullPointerException naming that id, so a constructed binding never holds a null field.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.shopping.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FwShoppingProductCardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ctaLabelContainer;

  @NonNull
  public final ImageView ivCtaLabelArrow;

  /**
   * ShapeableImageView comes from Material Components and can draw shaped corners through a
   * ShapeAppearanceModel; here it is only stored.
   */
  @NonNull
  public final ShapeableImageView ivProductImage;

  /**
   * Typed as a plain View, not an ImageView, so no image methods are available on it.
   */
  @NonNull
  public final View ivProductPlaceholderBackground;

  /**
   * Typed as FrameLayout, a container, so it can hold child views.
   */
  @NonNull
  public final FrameLayout ivProductPlaceholderContainer;

  @NonNull
  public final TextView tvCtaLabel;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPlaceholderText;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductTitle;

  @NonNull
  public static FwShoppingProductCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment; the caller is responsible for placing getRoot in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingProductCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than parent; attachment,
    // if asked for, follows and needs parent non-null.
    View root = inflater.inflate(R.layout.fw_shopping__product_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingProductCardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow a fixed order from cta_label_container to tv_product_title, and id is
    // reassigned before each one. If, for example, tv_price is absent after the first eight
    // succeed, the block breaks with id equal to R.id.tv_price and tv_product_title is never
    // looked up.
    missingId: {
      id = R.id.cta_label_container;
      ConstraintLayout ctaLabelContainer =
          ViewBindings.findChildViewById(rootView, id);
      if (ctaLabelContainer == null) {
        break missingId;
      }

      id = R.id.iv_cta_label_arrow;
      ImageView ivCtaLabelArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCtaLabelArrow == null) {
        break missingId;
      }

      id = R.id.iv_product_image;
      ShapeableImageView ivProductImage =
          ViewBindings.findChildViewById(rootView, id);
      if (ivProductImage == null) {
        break missingId;
      }

      id = R.id.iv_product_placeholder_background;
      View ivProductPlaceholderBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPlaceholderBackground == null) {
        break missingId;
      }

      id = R.id.iv_product_placeholder_container;
      FrameLayout ivProductPlaceholderContainer =
          ViewBindings.findChildViewById(rootView, id);
      if (ivProductPlaceholderContainer == null) {
        break missingId;
      }

      id = R.id.tv_cta_label;
      TextView tvCtaLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCtaLabel == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_placeholder_text;
      TextView tvPlaceholderText = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholderText == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_product_title;
      TextView tvProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTitle == null) {
        break missingId;
      }

      // All ten children are passed by position; the constructor parameter order must match this
      // call exactly, since several share the TextView type and a swap would still compile.
      return new FwShoppingProductCardItemBinding((ConstraintLayout) rootView, ctaLabelContainer,
          ivCtaLabelArrow, ivProductImage, ivProductPlaceholderBackground,
          ivProductPlaceholderContainer, tvCtaLabel, tvOriginalPrice, tvPlaceholderText, tvPrice,
          tvProductTitle);
    }
    // Only reached by a break; the exception names one missing id even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private FwShoppingProductCardItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctaLabelContainer, @NonNull ImageView ivCtaLabelArrow,
      @NonNull ShapeableImageView ivProductImage,
      @NonNull View ivProductPlaceholderBackground,
      @NonNull FrameLayout ivProductPlaceholderContainer, @NonNull TextView tvCtaLabel,
      @NonNull TextView tvOriginalPrice, @NonNull TextView tvPlaceholderText,
      @NonNull TextView tvPrice, @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.ctaLabelContainer = ctaLabelContainer;
    this.ivCtaLabelArrow = ivCtaLabelArrow;
    this.ivProductImage = ivProductImage;
    this.ivProductPlaceholderBackground = ivProductPlaceholderBackground;
    this.ivProductPlaceholderContainer = ivProductPlaceholderContainer;
    this.tvCtaLabel = tvCtaLabel;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPlaceholderText = tvPlaceholderText;
    this.tvPrice = tvPrice;
    this.tvProductTitle = tvProductTitle;
  }
}
