/*
 * Concrete EmptyItemBinding for a layout whose only mapped view is its RelativeLayout root, with
 * no ids, includes, variables or observed fields. The constructor maps a single slot, keeps the
 * root privately, clears its tag and registers this binding on it. Rebinding only resets the dirty
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SimpleBinding extends EmptyItemBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Null because no view is looked up by id; mapBindings fills only slot 0, from the root.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final RelativeLayout rootLayout;
    private long dirtyFlags;

    public SimpleBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 1, includedLayouts, viewsWithIds));
    }

    private SimpleBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 0);
        // Replaced by 0x1 in invalidateAll below.
        this.dirtyFlags = -1L;
        this.rootLayout = (RelativeLayout) data[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1;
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
