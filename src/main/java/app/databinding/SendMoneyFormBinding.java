/*
 * Binds a layout with a ConstraintLayout root to the fields of SendMoneyBinding, including the
 * binding of an included toolbar layout. It also keeps private references to the root and to a
 * second ConstraintLayout at slot 1. mapBindings fills a thirteen-entry array from both the
 * include table and the id table, so slot 3 holds a child binding rather than a view. The
 * constructor registers that child. invalidateAll, hasPendingBindings and executeBindings each
 * forward to the child, so the two bindings invalidate, report pending work and rebind together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class SendMoneyFormBinding extends SendMoneyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 13 matches the array size passed to mapBindings. In setIncludes, the first argument
        // 0 is the slot of the parent view that holds the include. The three arrays are parallel
        // with one entry per include, so a second include needs one more element in each.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // the toolbar layout is included at binding index 3
        sIncludes.setIncludes(0
            , new String[] {"send_money_toolbar"}
            , new int[] {3}
            , new int[] {R.layout.send_money_toolbar});
        sViewsWithIds = new SparseIntArray();
        // No entry maps to slot 1 or slot 3. Slot 1 is filled for a view that has no listed id,
        // and slot 3 comes from sIncludes.
        sViewsWithIds.put(2131363501, 2);
        sViewsWithIds.put(2131363409, 4);
        sViewsWithIds.put(2131362639, 5);
        sViewsWithIds.put(2131363408, 6);
        sViewsWithIds.put(2131363649, 7);
        sViewsWithIds.put(2131362150, 8);
        sViewsWithIds.put(2131362311, 9);
        sViewsWithIds.put(2131363502, 10);
        sViewsWithIds.put(2131363503, 11);
        sViewsWithIds.put(2131363276, 12);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public SendMoneyFormBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private SendMoneyFormBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // The local field count here is 1, where the other bindings pass 0; onFieldChange still
        // returns false for it.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[8]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[12]
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[6]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (View) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (ImageTextBindingBase) bindings[3]);


        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);

        // This registers toolbarBinding as contained in this binding. It must come after the super
        // call, which is where the field gets assigned.
        setContainedBinding(toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 (value 2) is set here rather than bit 0. Any non-zero value counts as pending,
            // so hasPendingBindings behaves the same either way.
            mDirtyFlags = 0x2L;
        }
        // Invalidating the child as well means its views are rebound on the next pass, not only
        // this binding's.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this binding, so callers that check
        // hasPendingBindings also wait for the toolbar.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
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
        // executeBindingsOn runs the child's pending bindings after this binding's flags are
        // cleared. This binding itself writes no views.
        executeBindingsOn(toolbarBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
