/*
 * Binds the send money amount layout, which has two ConstraintLayout roots kept privately and an
 * included toolbar layout with its own binding. mapBindings uses sIncludes and sViewsWithIds to
 * fill a 22-slot array. The private constructor casts the slots into the SendMoneyBinding2 fields,
 * registers the toolbar as a contained binding and calls invalidateAll. Each lifecycle method also
 * acts on the toolbar: invalidateAll invalidates it, executeBindings runs its bindings and
 * hasPendingBindings includes its pending state.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.R;

public class SendMoneyBindingImpl extends SendMoneyBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 22 matches the array length given to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(22);
        // Inside the view in slot 0, the include named send_money_toolbar is inflated from
        // R.layout.send_money_toolbar and its binding is stored in slot 3, which becomes the
        // toolbar field.
        sIncludes.setIncludes(
            0, new String[] {"send_money_toolbar"}, new int[] {3}, new int[] {R.layout.send_money_toolbar});
        // This table fills slot 2 and slots 4 to 21. Slots 0 and 1 are the two root layouts, and
        // slot 3 comes from the include entry above.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131363024, 2);
        sViewsWithIds.put(2131363657, 4);
        sViewsWithIds.put(2131363685, 5);
        sViewsWithIds.put(2131362902, 6);
        sViewsWithIds.put(2131362618, 7);
        sViewsWithIds.put(2131362147, 8);
        sViewsWithIds.put(2131364268, 9);
        sViewsWithIds.put(2131364296, 10);
        sViewsWithIds.put(2131364194, 11);
        sViewsWithIds.put(2131362891, 12);
        sViewsWithIds.put(2131362336, 13);
        sViewsWithIds.put(2131364210, 14);
        sViewsWithIds.put(2131364313, 15);
        sViewsWithIds.put(2131362361, 16);
        sViewsWithIds.put(2131363498, 17);
        sViewsWithIds.put(2131363497, 18);
        sViewsWithIds.put(2131364075, 19);
        sViewsWithIds.put(2131364074, 20);
        sViewsWithIds.put(2131362023, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout secondRootLayout;

    public SendMoneyBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 covers slot 0 through slot 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private SendMoneyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 here, while it is 0 in the other bindings in this package.
        // bindings[3] is the toolbar binding from the include rather than a view.
        super(bindingComponent, root, 1
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[21]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[13]
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[16]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (com.pelnora.selfcare.controls.FlowLayout) bindings[17]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (app.databinding.ImageTextBindingBase) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[11]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[20]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[19]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[15]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 is a second ConstraintLayout whose tag is cleared the same way as the first.
        this.secondRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.secondRootLayout.setTag(null);
        // Links the toolbar binding to this one as a child so it follows this binding's rebinds.
        // It needs the toolbar field, which super assigned above.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets bit 1, not bit 0. Any nonzero value still makes hasPendingBindings true.
            mDirtyFlags = 0x2l;
        }
        // Invalidating the toolbar too means a full rebind of this binding also refreshes the
        // included layout.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
        // Runs the toolbar's pending bindings in the same pass, right after this binding clears
        // its own flag.
        executeBindingsOn(this.toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending toolbar work counts as pending here even when this binding's own flag is zero.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffl;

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
