/*
 * Holds the views of a card header: a container view, a ConstraintLayout, a logo ImageView and
 * four CustomTextView fields. CardHeaderBindingImpl2 fills them from its layout, and callers then
 * set text and images on them directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardHeaderBinding extends ViewDataBinding {
  public final View container;

  public final ConstraintLayout headerLayout;

  public final ImageView logoImage;

  public final CustomTextView titleText;

  public final CustomTextView subtitleText;

  public final CustomTextView amountText;

  public final CustomTextView dateText;

  /**
   * Arguments are matched by position alone. Swapping two of the four same-typed text views would
   * quietly swap which view each field points to.
   */
  protected CardHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View container, ConstraintLayout headerLayout, ImageView logoImage, CustomTextView titleText,
      CustomTextView subtitleText, CustomTextView amountText, CustomTextView dateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.headerLayout = headerLayout;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.amountText = amountText;
    this.dateText = dateText;
  }
}
