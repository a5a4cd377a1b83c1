/*
 * Concrete RecyclerBinding for a layout holding a list, two texts and one included layout whose
 * binding becomes includedItem. The private constructor casts the mapped slots into the
 * superclass, registers includedItem as a child, and marks both itself and the child dirty. Each
 * override passes through to the child: executeBindings runs the child's pass, hasPendingBindings
 * checks the child after its own flag, invalidateAll invalidates it and setLifecycleOwner hands it
 * the same owner.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class LoanOffersBinding extends RecyclerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Five slots. The include sits inside the view at slot 0 and its binding is stored at slot
        // 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"loan_ne_redirect_item"}, new int[]{1}, new int[]{R.layout.loan_ne_redirect_item});
        sViewsWithIds = new SparseIntArray();
        // Ids take slots 2 to 4, leaving slot 0 to the root tag and slot 1 to the include.
        sViewsWithIds.put(R.id.loanOffersSubTitle, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.titleText, 4);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public LoanOffersBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes,
                sViewsWithIds));
    }

    private LoanOffersBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Slot 1 arrives as a binding object, not a view, because sIncludes assigned it to the
        // included layout.
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[3]
                , (LoanOfferItemBinding) bindings[1]
                , (CustomTextView) bindings[4]
                , (ProgressBar) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the included binding as a child of this one. It must follow super, so that
        // includedItem is already set.
        setContainedBinding(includedItem);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // Runs after the flag is cleared, so the child's views update in the same pass as this
        // binding.
        ViewDataBinding.executeBindingsOn(includedItem);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The child is checked outside the lock, and its pending work counts as pending here.
        if (includedItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0b10 is bit 1, just above the single local-field slot passed to super. Any non-zero
            // value reads as pending.
            mDirtyFlags = 0b10L;
        }
        includedItem.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the child the same lifecycle owner that this binding uses for LiveData
        // observation.
        includedItem.setLifecycleOwner(lifecycleOwner);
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
