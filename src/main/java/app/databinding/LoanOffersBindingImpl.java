/*
 * Binds a loan-offer row to a LoanOffersModel kept in the parent's loanOffer field and copies
 * three of its strings into text views. setLoanOffer stores the model, sets dirty bit 0x1,
 * notifies BR id 3 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings takes
 * and clears the flags under the lock, and when either bit is set it reads btnText, statusTitle
 * and statusDesc from the model. It formats btnText into R.string.loan_offer_button for titleText,
 * sets statusDesc on descriptionText and sets statusTitle on actionText. A null model leaves all
 * three strings null before the formatting step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanOffersModel;

public class LoanOffersBindingImpl extends LoanOfferItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.content_view, 4);
        sViewsWithIds.put(R.id.icon_2, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public LoanOffersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0, slots 1 to 3, and the two ids at 4 and 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LoanOffersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CustomTextView) bindings[3]
            , (AppCompatImageView) bindings[5]
            , (CustomTextView) bindings[2]
            , (LinearLayout) bindings[4]
            , (CustomTextView) bindings[1]
            );
        // titleText, descriptionText and actionText are the parent's fields that super has just
        // assigned, so these calls must follow it. Each tag is cleared after its view has been
        // mapped.
        this.titleText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.descriptionText.setTag(null);
        this.actionText.setTag(null);
        setRootTag(root);
        // Runs last so the first pass finds every view field set.
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the flag mapped to null, separate from the model's bit 0x1. Both fall inside
            // the 0x3 mask that executeBindings tests, so invalidating refreshes all three views
            // even when the model is unchanged.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setLoanOffer(@Nullable LoanOffersModel LoanOffer) {
        // The field is written before the flag is raised, so the pass that the flag triggers reads
        // the new model.
        this.loanOffer = LoanOffer;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 3 is the BR id that setVariable accepts, so property listeners receive the same id.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under one lock means a setter running during the pass sets fresh
        // bits for another pass instead of having them erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so the whole pass works on a single instance even
        // if setLoanOffer runs meanwhile.
        LoanOffersModel loanOffer = this.loanOffer;
        String btnTextLoanOfferBtnTextLoanOfferTitleTextAndroidStringStatusBtnText = null;
        String statusTitleLoanOffer = null;
        String statusDescLoanOffer = null;

        // Both bits lead into this one branch: 0x1 from setLoanOffer and 0x2 from invalidateAll.
        // The starting all-ones value passes too, so the first pass always fills the views.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model, the three strings stay null.
                if (loanOffer != null) {
                    // read loanOffer.btnText
                    btnTextLoanOfferBtnTextLoanOfferTitleTextAndroidStringStatusBtnText = loanOffer.btnText;
                    // read loanOffer.statusTitle
                    statusTitleLoanOffer = loanOffer.statusTitle;
                    // read loanOffer.statusDesc
                    statusDescLoanOffer = loanOffer.statusDesc;
                }




                // Replaces the raw btnText with R.string.loan_offer_button, formatted with btnText
                // as its argument. This runs whether or not the model was null. The resources come
                // from titleText, the view that receives the result.
                btnTextLoanOfferBtnTextLoanOfferTitleTextAndroidStringStatusBtnText = titleText.getResources().getString(R.string.loan_offer_button, btnTextLoanOfferBtnTextLoanOfferTitleTextAndroidStringStatusBtnText);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // descriptionText receives statusDesc and actionText receives statusTitle, which is
            // the opposite of what the view names alone might suggest.
            TextViewBindingAdapter.setText(this.titleText, btnTextLoanOfferBtnTextLoanOfferTitleTextAndroidStringStatusBtnText);
            TextViewBindingAdapter.setText(this.descriptionText, statusDescLoanOffer);
            TextViewBindingAdapter.setText(this.actionText, statusTitleLoanOffer);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loanOffer
        flag 1 (0x2L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The one layout variable has BR id 3, the id its setter notifies.
        if (variableId == 3) {
            // A value of any other type throws ClassCastException here rather than returning
            // false.
            setLoanOffer((com.pelnora.selfcare.rfgaemtns.kyothone.LoanOffersModel) variable);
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
