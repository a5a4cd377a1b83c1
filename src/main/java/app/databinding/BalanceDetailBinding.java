/*
 * Binds a layout with a ConstraintLayout root to the six views of BalanceCardBinding. mapBindings
 * fills a seven-entry array, with the root at slot 0 and each listed id at its mapped slot. The
 * constructor then hands the slots to the base class in parameter order, not slot order. One
 * dirty-flag long is set by invalidateAll and cleared by executeBindings, which updates no view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class BalanceDetailBinding extends BalanceCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot order differs from field order. For example, the view mapped to slot 1 becomes
        // footerText, and the one in slot 6 becomes valueText.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131364352, 1);
        sViewsWithIds.put(2131362261, 2);
        sViewsWithIds.put(2131364259, 3);
        sViewsWithIds.put(2131362127, 4);
        sViewsWithIds.put(2131364286, 5);
        sViewsWithIds.put(2131364201, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BalanceDetailBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 7: root slot 0 plus slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private BalanceDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (android.view.View) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. Any non-zero value makes hasPendingBindings return true
                // until executeBindings runs.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
