/*
 * Binds a layout that is a bare ConstraintLayout with nothing inside to bind. mapBindings returns
 * one slot, the root, which this class keeps as its own typed field because the parent constructor
 * takes no views. Invalidation sets a dirty flag and schedules a pass, and that pass only clears
 * the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ContainerBindingImpl extends PlaceholderBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;
    private final ConstraintLayout root;

    static {
        sViewsWithIds = null;
    }

    public ContainerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1,
                sIncludes, sViewsWithIds));
    }
    private ContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count: no observable objects are watched, so the base class has
        // no observable slots for onFieldChange to report on.
        super(bindingComponent, root, 0
                );
        // The field root is slot 0 of the array. It is the same view as the View parameter root
        // passed to setRootTag, because mapBindings puts the root in slot 0.
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // After this call mDirtyFlags is 0x1, so hasPendingBindings is true until the scheduled
        // executeBindings clears it.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1;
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
