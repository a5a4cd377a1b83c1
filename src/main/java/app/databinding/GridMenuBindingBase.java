/*
 * Declares typed fields for a grid of options: two rows, four icons, six captions, an options
 * LinearLayout and a grid ConstraintLayout. The static inflate methods inflate the layout resource
 * item_topup_buypacks_offers through ViewDataBinding.inflateInternal and cast whatever binding
 * that returns to this type. The overload without a component forwards with null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Has four icons but six captions: captionFive and captionSix have no matching ImageView field.
 */
public abstract class GridMenuBindingBase extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout bottomRow;

  @NonNull
  public final CustomTextView captionFive;

  @NonNull
  public final CustomTextView captionFour;

  @NonNull
  public final CustomTextView captionOne;

  @NonNull
  public final CustomTextView captionSix;

  @NonNull
  public final CustomTextView captionThree;

  @NonNull
  public final CustomTextView captionTwo;

  @NonNull
  public final ConstraintLayout gridLayout;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final ConstraintLayout topRow;

  /**
   * Arguments arrive in an order unlike the field declarations: topRow follows bottomRow, and the
   * captions run Five, Four, One, Six, Three, Two. A subclass must therefore pass views strictly
   * by position.
   */
  protected GridMenuBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout bottomRow, ConstraintLayout topRow, ImageView iconFour,
      ImageView iconOne, ImageView iconThree, ImageView iconTwo, LinearLayout optionsLayout,
      ConstraintLayout gridLayout, CustomTextView captionFive, CustomTextView captionFour,
      CustomTextView captionOne, CustomTextView captionSix, CustomTextView captionThree,
      CustomTextView captionTwo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomRow = bottomRow;
    this.topRow = topRow;
    this.iconFour = iconFour;
    this.iconOne = iconOne;
    this.iconThree = iconThree;
    this.iconTwo = iconTwo;
    this.optionsLayout = optionsLayout;
    this.gridLayout = gridLayout;
    this.captionFive = captionFive;
    this.captionFour = captionFour;
    this.captionOne = captionOne;
    this.captionSix = captionSix;
    this.captionThree = captionThree;
    this.captionTwo = captionTwo;
  }

  @NonNull
  public static GridMenuBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // the default component is queried, but inflation goes on without a component
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static GridMenuBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast throws ClassCastException if the binding created for this layout is not a
    // GridMenuBindingBase; root and attachToRoot keep their usual LayoutInflater meaning.
    return (GridMenuBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.item_topup_buypacks_offers, root, attachToRoot, component);
  }
}
