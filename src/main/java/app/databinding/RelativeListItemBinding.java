/*
 * Binds a relative list item layout with no variables onto the relative list base fields.
 * mapBindings fills six slots from the root and the id table, and the private constructor hands
 * slots 1 to 5 to the base fields and keeps slot 0 privately. The dirty flag only tracks whether a
 * scheduled pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class RelativeListItemBinding extends RelativeListBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363368, 1);
        viewsWithIds.put(2131363621, 2);
        viewsWithIds.put(2131363279, 3);
        viewsWithIds.put(2131364206, 4);
        viewsWithIds.put(2131362005, 5);
    }


    /**
     * Slot 0 root, separate from the header layout in slot 1.
     */
    private final RelativeLayout rootLayout;
    /**
     * -1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public RelativeListItemBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root at 0 and the five ids at 1 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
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

    private RelativeListItemBinding(DataBindingComponent bindingComponent, View root,
                                    Object[] bindings) {
        // Slot 5 becomes the footer text and slot 4 the title, with slot 3 the items layout, slot
        // 1 the header and slot 2 the recycler view.
        super(bindingComponent, root, 0, (CustomTextView) bindings[5], (LinearLayout) bindings[3],
                (RelativeLayout) bindings[1], (RecyclerView) bindings[2], (CustomTextView) bindings[4]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's mapping tag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Flags and schedules the first pass.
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
