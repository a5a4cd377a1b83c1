/*
 * Binds a form layout that has a ConstraintLayout root and no variables or observed fields. The
 * public constructor calls mapBindings to gather seven slots using sViewsWithIds. The private
 * constructor casts them into the FormInputBinding fields, clears the root's tag, records the
 * binding on the root and calls invalidateAll. After that, each rebind only resets the dirty flag,
 * since no view properties are bound.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FormInputBindingImpl extends FormInputBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Keys are looked up as view ids and values are slots. For example, the key given slot 1
        // becomes fromAccountRelativelayout and the key given slot 6 becomes txtDebitname.
        sViewsWithIds.put(2131362865, 1);
        sViewsWithIds.put(2131363552, 2);
        sViewsWithIds.put(2131362356, 3);
        sViewsWithIds.put(2131362807, 4);
        sViewsWithIds.put(2131362364, 5);
        sViewsWithIds.put(2131364101, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FormInputBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root in slot 0 and the six listed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FormInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[3]
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
            );
        // If the layout's top view is not a ConstraintLayout, this cast throws ClassCastException.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The rebind it schedules only clears the flag, because executeBindings has nothing else
        // to apply.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Reset under the same lock as invalidateAll, so the 64-bit flag is never read
            // half-written.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero flag means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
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
