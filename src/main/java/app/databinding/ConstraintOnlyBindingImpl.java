/*
 * Creates a binding for a layout where only the root view is mapped. mapBindings fills a one-slot
 * array, and the private constructor casts slot 0 to ConstraintLayout, clears its tag, tags the
 * root and requests a rebind. dirtyFlags is the only state: invalidateAll() sets it,
 * executeBindings() clears it and hasPendingBindings() reads it, all under the object lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConstraintOnlyBindingImpl extends ConstraintOnlyBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no child view is looked up by ID; only the root takes a slot.
     */
    private static final SparseIntArray viewIdMap = null;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    public ConstraintOnlyBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        // One slot, holding the root; with a null map no other slot is filled.
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 1, includes, ConstraintOnlyBindingImpl.viewIdMap));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        // Sets the flag before requestRebind().
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ConstraintOnlyBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);
        // -1 already counts as pending, until invalidateAll() replaces it with 1 in the next
        // steps.
        dirtyFlags = -1;
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Attaches the binding before invalidateAll().
        setRootTag(root);
        invalidateAll();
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
