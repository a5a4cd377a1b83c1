/*
 * Concrete GuidelineBinding for a layout of seven views found by id under a root ConstraintLayout,
 * binding no variables or observable data. mapBindings fills eight slots from the inflated tree.
 * The private constructor hands slots 1 to 7 to the superclass, keeps slot 0 as the root and marks
 * the binding dirty. A dirty flag under the instance lock is the only state: invalidateAll sets it
 * and schedules a rebind, executeBindings clears it and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class GuidelineLayoutBinding extends GuidelineBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Seven ids take slots 1 to 7, and slot 0 is left to the root view's tag.
        sViewsWithIds.put(R.id.action_loanOffers, 1);
        sViewsWithIds.put(R.id.btnAdd, 2);
        sViewsWithIds.put(R.id.btnShowBalance, 3);
        sViewsWithIds.put(R.id.cardLoanBalance, 4);
        sViewsWithIds.put(R.id.iconLoan, 5);
        sViewsWithIds.put(R.id.tvLoanTypeHeader, 6);
        sViewsWithIds.put(R.id.tvLoanBalance, 7);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public GuidelineLayoutBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // Eight slots, indexes 0 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes,
                sViewsWithIds));
    }

    private GuidelineLayoutBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Casts follow the superclass parameter order, so slots are taken out of sequence (5
        // before 4, 3 between 7 and 6). Each cast must match the view's class in the layout, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (Guideline) bindings[2]
                , (ImageView) bindings[5]
                , (RelativeLayout) bindings[4]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[6]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings matched on the root before setRootTag links it to this
        // binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist, so a pass only resets the flag.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
