/*
 * Binds one LoanModel to a loan item layout in both directions. setLoan stores the model and marks
 * it dirty. The next executeBindings reads the model's fee, amount, name, validity and icon to
 * fill four views, and it formats the title from a string resource. Two InverseBindingListeners
 * copy edits in the name and validity text views back into the model. mDirtyFlags, guarded by
 * synchronized(this), is shared by the setter, invalidateAll, hasPendingBindings and
 * executeBindings: 0x1 means the model changed, and 0x2 means a full rebind that also attaches the
 * text watchers.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel;

public class LoanItemBindingImpl extends LoanDetailBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 5 to 7 come from view ids; the other slots of the 8-slot array come from the views'
    // binding tags.
    sViewsWithIds.put(2131362205, 5);
    sViewsWithIds.put(2131363116, 6);
    sViewsWithIds.put(2131363387, 7);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public LoanItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private LoanItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0 because the model is a plain variable, not an observable field,
    // so changes made inside the model do not trigger a rebind on their own.
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        , (androidx.cardview.widget.CardView) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
        );
    // Clearing the tags on the bound views and on the root removes the markers that mapping used.
    this.titleText.setTag(null);
    this.iconImage.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.statusText.setTag(null);
    this.dateText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setLoan(@Nullable LoanModel Loan) {
    this.loan = Loan;
    synchronized(this) {
        // The OR keeps a pending full rebind (0x2), so a model set before the first frame still
        // gets its watchers attached.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    java.lang.String titleTextJavaLangStringResources0 = null;
    java.lang.String loanAmount = null;
    java.lang.String loanLoanFee = null;
    java.lang.String icon = null;
    java.lang.String androidTextViewLoanName = null;
    java.lang.String androidTextViewValidity = null;
    synchronized(this) {
        // Flags are copied and cleared in one locked step, so a setLoan that arrives during the
        // work marks a new rebind instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel loan = this.loan;

    // loan changed or full rebind
    if ((dirtyFlags & 0x3L) != 0) {
            // With a null model the five model strings stay null, so the views are cleared and the
            // format below receives null for both arguments.
            if (loan != null) {
                // read loan.loanFee
                loanLoanFee = loan.getLoanFee();
                // read loan.validity
                androidTextViewValidity = loan.getValidity();
                // read loan.loanAmount
                loanAmount = loan.getLoanAmount();
                // read loan.icon
                icon = loan.getIcon();
                // read loan.loanName
                androidTextViewLoanName = loan.getLoanName();
            }

            // The amount goes in as the first format argument and the fee as the second.
            titleTextJavaLangStringResources0 = this.titleText.getResources().getString(R.string.loan_amount_fee, loanAmount, loanLoanFee);
    }
    // Right after construction the flags are 0x2, so this block and the watcher block both run. A
    // later setLoan leaves 0x1, so the texts refresh and the watchers are not attached again.
    if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextJavaLangStringResources0);
            // The icon string is handed to LoanModel.loadImage, which does the loading; a null
            // icon is passed on as null.
            com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel.loadImage(this.iconImage, icon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, androidTextViewLoanName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, androidTextViewValidity);
    }
    // full rebind only: attach the two-way text watchers
    if ((dirtyFlags & 0x2L) != 0) {
            // On each text change the watcher calls the inverse listener, which writes the edited
            // text back into the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.statusText, null, null, null, nameChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dateText, null, null, null, validityChangedListener);
    }
  }
  /**
   * This field initializer runs before the constructor body, so the listener exists before the
   * first executeBindings attaches it. Edits made while no model is set are dropped.
   */
  private InverseBindingListener nameChangedListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of loan.loanName
      //         is loan.setLoanName((java.lang.String) callbackArg_0)
      java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(statusText);
      // loan
      com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel loan = LoanItemBindingImpl.this.loan;
      // loan != null
      boolean loanJavaLangObjectNull = false;

      loanJavaLangObjectNull = (loan) != (null);
      if (loanJavaLangObjectNull) {
        loan.setLoanName(((java.lang.String) (callbackArg_0)));
      }
    }
  };
  private InverseBindingListener validityChangedListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of loan.validity
      //         is loan.setValidity((java.lang.String) callbackArg_0)
      java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dateText);
      // loan != null
      boolean loanJavaLangObjectNull = false;
      // loan
      com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel loan = LoanItemBindingImpl.this.loan;

      loanJavaLangObjectNull = (loan) != (null);
      if (loanJavaLangObjectNull) {
        loan.setValidity(((java.lang.String) (callbackArg_0)));
      }
    }
  };
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): loan
      flag 1 (0x2L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The one layout variable has BR id 2, the id its setter notifies.
        if (variableId == 2) {
            // A variable of any other type makes this cast throw ClassCastException.
            setLoan((com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
