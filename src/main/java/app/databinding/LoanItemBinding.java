/*
 * Exposes the views of a loan item layout as public final fields and declares the setter through
 * which a LoanModel is supplied. The constructor stores the mapped views. How the model is kept,
 * and when the views refresh, is left to the implementation of setLoanModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel;

public abstract class LoanItemBinding extends ViewDataBinding {

  @NonNull
  public final CustomTextView feeText;

  @NonNull
  public final CustomTextView nameText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CustomTextView validityText;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView amountText;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * Not assigned in this class; it holds whatever model a subclass stores there.
   */
  protected LoanModel mLoanModel;

  protected LoanItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView feeText, CardView cardView, AppCompatImageView iconImage, CustomTextView titleText,
      CustomTextView amountText, CustomTextView nameText, CustomTextView validityText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.feeText = feeText;
    this.nameText = nameText;
    this.cardView = cardView;
    this.validityText = validityText;
    this.titleText = titleText;
    this.amountText = amountText;
    this.iconImage = iconImage;
  }

  public abstract void setLoanModel(@Nullable
      LoanModel loanModel);
}
