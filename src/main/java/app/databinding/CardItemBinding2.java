/*
 * Exposes the views of a card item as final fields that a subclass sets once through the
 * constructor: a CardView, an icon, a details LinearLayout, an arrow image and three text views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardItemBinding2 extends ViewDataBinding {
  public final CardView card;

  public final ImageView iconImage;

  public final LinearLayout detailsLayout;

  public final CustomTextView nameText;

  public final ImageView arrowImage;

  public final CustomTextView valueText;

  public final CustomTextView captionText;

  /**
   * CardItemBindingImpl2 fills card from slot 0 of its bindings array. That is the slot the other
   * bindings here use for their private root layout.
   */
  protected CardItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      CardView card, ImageView iconImage, LinearLayout detailsLayout, CustomTextView nameText,
      ImageView arrowImage, CustomTextView valueText, CustomTextView captionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.iconImage = iconImage;
    this.detailsLayout = detailsLayout;
    this.nameText = nameText;
    this.arrowImage = arrowImage;
    this.valueText = valueText;
    this.captionText = captionText;
  }
}
