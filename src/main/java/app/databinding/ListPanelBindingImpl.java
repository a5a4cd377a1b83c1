/*
 * Binds a list panel layout rooted at a ConstraintLayout that is kept privately, separate from the
 * panelRoot ConstraintLayout in slot 2. mapBindings gathers eight slots from the root, and the
 * private constructor casts them into the ListPanelBinding2 fields and calls invalidateAll, which
 * flags the binding dirty and requests a rebind. executeBindings has no variables to apply and
 * only clears the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListPanelBindingImpl extends ListPanelBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The slot numbers decide the fields: slot 1 becomes footerText, 5 becomes headerText, 6
        // becomes emptyImage and 7 becomes itemsList.
        sViewsWithIds.put(2131364157, 1);
        sViewsWithIds.put(2131362105, 2);
        sViewsWithIds.put(2131364181, 3);
        sViewsWithIds.put(2131364421, 4);
        sViewsWithIds.put(2131364098, 5);
        sViewsWithIds.put(2131362672, 6);
        sViewsWithIds.put(2131363619, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ListPanelBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count: the root plus seven listed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ListPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (android.view.View) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag now that mapBindings has used it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Placed last so the first rebind is requested only after every field is set.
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
            // Taken under the same lock as invalidateAll and hasPendingBindings, so the long flag
            // is never seen half-written.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true from the constructor's invalidateAll until the scheduled rebind runs.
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
