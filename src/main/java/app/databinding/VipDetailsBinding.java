/*
 * Holds non-null references to 21 views of one layout, plus includedItem, the binding of an
 * included layout typed TripleTextBindingBase2. The 21 views are ten containers (LinearLayouts,
 * RelativeLayouts and a CardView), a HorizontalScrollView, nine text views and an image.
 * VipDetailsBindingImpl resolves them from the inflated tree and passes them to the constructor,
 * which stores each unchanged.
 */
package app.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class VipDetailsBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final CardView summaryCard;

  @NonNull
  public final LinearLayout detailsBlock;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final LinearLayout rowFive;

  @NonNull
  public final RelativeLayout footerBar;

  @NonNull
  public final HorizontalScrollView scrollArea;

  /**
   * Unlike the other fields, this is a nested binding, not a view. VipDetailsBindingImpl registers
   * it as contained and forwards rebinding, pending checks and invalidation to it.
   */
  @NonNull
  public final TripleTextBindingBase2 includedItem;

  @NonNull
  public final CustomTextView priceText;

  @NonNull
  public final CustomTextView nameText;

  @NonNull
  public final CustomTextView valueText;

  @NonNull
  public final CustomTextView labelText;

  @NonNull
  public final CustomTextView noteText;

  @NonNull
  public final CustomTextView statusText;

  @NonNull
  public final CustomTextView dateText;

  @NonNull
  public final CustomTextView typeText;

  @NonNull
  public final CustomTextView codeText;

  @NonNull
  public final ImageView logoImage;

  /**
   * The 22 arguments are copied to same-named fields in order. VipDetailsBindingImpl takes them
   * from non-sequential slots: headerBar from slot 21, titleBar from slot 20, summaryCard from
   * slot 9, and so on. So this parameter order alone decides which view each field gets, and nine
   * adjacent CustomTextView parameters would accept a swap silently.
   */
  protected VipDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerBar, RelativeLayout titleBar, CardView summaryCard,
      LinearLayout detailsBlock, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree,
      LinearLayout rowFour, LinearLayout rowFive, RelativeLayout footerBar,
      HorizontalScrollView scrollArea, TripleTextBindingBase2 includedItem, CustomTextView priceText,
      CustomTextView nameText, CustomTextView valueText, CustomTextView labelText,
      CustomTextView noteText, CustomTextView statusText, CustomTextView dateText,
      CustomTextView typeText, CustomTextView codeText, ImageView logoImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerBar = headerBar;
    this.titleBar = titleBar;
    this.summaryCard = summaryCard;
    this.detailsBlock = detailsBlock;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.footerBar = footerBar;
    this.scrollArea = scrollArea;
    this.includedItem = includedItem;
    this.priceText = priceText;
    this.nameText = nameText;
    this.valueText = valueText;
    this.labelText = labelText;
    this.noteText = noteText;
    this.statusText = statusText;
    this.dateText = dateText;
    this.typeText = typeText;
    this.codeText = codeText;
    this.logoImage = logoImage;
  }
}
