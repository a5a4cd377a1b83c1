/*
 * Concrete binding for a layout with a ConstraintLayout root and one image view. mapBindings
 * builds a two-entry array. Slot 1 becomes the inherited icon field and slot 0 the private root
 * field. With no variables, rebinding only sets and clears a dirty flag under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class IconBindingImpl extends IconBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The only mapped key. Slot 1 holds whatever view mapBindings finds for it, and that view
        // must be an AppCompatImageView or the constructor's cast throws.
        sViewsWithIds.put(2131363346, 1);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public IconBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This binding marks itself dirty with 2 rather than 1. hasPendingBindings only tests
            // for nonzero, so either value counts as pending.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    private IconBindingImpl(DataBindingComponent bindingComponent, View root,
                            Object[] objects) {
        super(bindingComponent, root, 0,
                (androidx.appcompat.widget.AppCompatImageView) objects[1]);
        // Slot 0 is not passed to the parent, so the root is kept here and must be a
        // ConstraintLayout.
        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);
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
