/*
 * Binds one LoanModel to a loan card: a formatted amount-and-fee title, an icon, the loan name and
 * the validity. Edits made in the last two text views are written back into the model.
 * setLoanModel sets dirty bit 0x1 and invalidateAll sets bit 0x2; both request a rebind.
 * executeBindings takes and clears the flags under the lock and refreshes every value when either
 * bit is set. It attaches the two text watchers only on bit 0x2, so the constructor's
 * invalidateAll installs them and later model changes do not.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class LoanDetailBinding2 extends LoanItemBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;

    /**
     * Two-way listener for nameText, created in the constructor. After the text changes it copies
     * the text into the current model's validity; while no model is set it does nothing.
     */
    private InverseBindingListener validityListener;    // -- TextView: nameText
    /**
     * Slot 0, the root, is not among the views handed to LoanItemBinding, so it is held here.
     */
    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    public LoanDetailBinding2(DataBindingComponent componentBinding,
                              View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 8, includedLayouts, viewsWithIds));
    }

    static {

        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362205, 5);
        viewsWithIds.put(2131363116, 6);
        viewsWithIds.put(2131363387, 7);
    }

    // -- TextView: feeText
    private InverseBindingListener loanNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // feeText displays the loan name, so its text goes to setLoanName. The model is read
            // at call time, so after a setLoanModel the edits go to the new model.
            String text = TextViewBindingAdapter.getTextString(feeText);
            LoanModel loanModel = LoanDetailBinding2.this.mLoanModel;
            if (loanModel != null) {
                loanModel.setLoanName(text);
            }
        }
    };

    private LoanDetailBinding2(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 0, (CustomTextView) data[3], (CardView) data[5],
                (AppCompatImageView) data[1], (CustomTextView) data[6], (CustomTextView) data[7],
                (CustomTextView) data[2], (CustomTextView) data[4]);
        this.validityListener = new InverseBindingListener() {

            @Override
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(nameText);
                LoanModel loanModel = LoanDetailBinding2.this.mLoanModel;
                if (loanModel != null) {
                    loanModel.setValidity(text);
                }
            }
        };
        this.dirtyFlags = -1L;
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.rootLayout = (ConstraintLayout) data[0];
        this.rootLayout.setTag(null);
        this.feeText.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLoanModel(LoanModel loanModel) {
        this.mLoanModel = loanModel;
        synchronized (this) {
            // OR keeps any pending 0x2 bit, so a model set before the first rebind still gets its
            // watchers attached.
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlag = 0;
        String loanModelValidity = null;
        String loanModelLoanFee = null;
        String loanModelLoanAmount = null;
        String loanModelIcon = null;
        String loanModelLoanName = null;
        String stringValueOfTitleText = null;
        synchronized (this) {
            // Copying and clearing inside the lock means a setLoanModel that arrives after this
            // point leaves its bit set for the next pass instead of having it wiped.
            dirtyFlag = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoanModel loanModel = this.mLoanModel;

        // With a null model every string stays null, so the texts are set to null and loadImage
        // receives a null icon.
        if ((dirtyFlag & 0x3L) != 0) {

            if (loanModel != null) {

                loanModelLoanFee = loanModel.getLoanFee();
                loanModelValidity = loanModel.getValidity();
                loanModelLoanAmount = loanModel.getLoanAmount();
                loanModelIcon = loanModel.getIcon();
                loanModelLoanName = loanModel.getLoanName();
            }

            // Amount is the first format argument and fee the second. With amount "500" and fee
            // "25", the string's first placeholder gets "500" and the second gets "25". Both are
            // null when no model is set.
            stringValueOfTitleText = this.titleText.getResources().getString(R.string.loan_amount_fee,
                    loanModelLoanAmount, loanModelLoanFee);
        }

        if ((dirtyFlag & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, stringValueOfTitleText);
            LoanModel.loadImage(this.iconImage, loanModelIcon);

            TextViewBindingAdapter.setText(this.feeText, loanModelLoanName);
            TextViewBindingAdapter.setText(this.nameText, loanModelValidity);

        }
        // Setting a watcher again on the same view replaces the earlier one through the adapter's
        // listener tracking, so repeated invalidateAll calls do not stack watchers.
        if ((dirtyFlag & 0x2L) != 0) {

            // -- Two-way binding listeners for the editable fields
            TextViewBindingAdapter.setTextWatcher(this.feeText, null, null, null, this.loanNameListener);
            TextViewBindingAdapter.setTextWatcher(this.nameText, null, null, null, this.validityListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The one layout variable has BR id 2, the id its setter notifies.
        if (variableId == 2) {
            setLoanModel((com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel) variable);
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
