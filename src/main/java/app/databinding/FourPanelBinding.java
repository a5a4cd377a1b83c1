/*
 * Binds the four-panel layout without variables. mapBindings fills a four-slot array from the root
 * and the id table, the private constructor routes each slot to one panel field, and the dirty
 * flag only records whether a scheduled pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FourPanelBinding extends FourPanelBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362882, 1);
        viewsWithIds.put(2131362866, 2);
        viewsWithIds.put(2131362864, 3);
    }


    /**
     * -1 keeps hasPendingBindings true from construction until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public FourPanelBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root at 0 and the three ids at 1 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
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
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private FourPanelBinding(DataBindingComponent bindingComponent, View root,
                             Object[] bindings) {
        // Slot 0, the root, goes to panelThree, and slots 3, 2 and 1 go to panelOne, panelTwo and
        // panelFour; reordering these changes which view each field names.
        super(bindingComponent, root, 0, (LinearLayout) bindings[3], (LinearLayout) bindings[2],
                (LinearLayout) bindings[0], (LinearLayout) bindings[1]);
        // panelThree is the root here, so this clears the root's mapping tag.
        this.panelThree.setTag(null);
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
