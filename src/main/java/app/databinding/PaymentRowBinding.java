/*
 * Binds a layout with a RelativeLayout root to the twelve views that the DetailRowsBinding
 * constructor takes: two RelativeLayout, two ImageView and eight CustomTextView fields.
 * mapBindings fills a thirteen-entry array from the id table, and the constructor reorders the
 * slots to match the base parameters. The binding holds only a dirty-flag long, which
 * invalidateAll sets and executeBindings clears without writing to any view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PaymentRowBinding extends DetailRowsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The constructor takes slots 1 and 6 as the two RelativeLayout arguments and slots 2 and
        // 7 as the two ImageView arguments. The text views come from slots 3 to 5 and 8 to 12 in a
        // different order, for example slot 9 before slot 8 and slot 12 before slot 11.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131362210, 1);
        sViewsWithIds.put(2131362720, 2);
        sViewsWithIds.put(2131364059, 3);
        sViewsWithIds.put(2131364303, 4);
        sViewsWithIds.put(2131364304, 5);
        sViewsWithIds.put(2131362211, 6);
        sViewsWithIds.put(2131362723, 7);
        sViewsWithIds.put(2131364270, 8);
        sViewsWithIds.put(2131364269, 9);
        sViewsWithIds.put(2131364305, 10);
        sViewsWithIds.put(2131364185, 11);
        sViewsWithIds.put(2131364318, 12);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public PaymentRowBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 13: root slot 0 plus slots 1 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PaymentRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // All twelve casts run before the base constructor does. A wrong view type at any id
        // throws ClassCastException, and then no binding is made.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[12]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[11]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Nothing is stored here; the method returns true for any id and any value, including
        // null.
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
