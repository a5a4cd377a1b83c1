/*
 * Concrete binding for a scrolling layout with two lists. mapBindings fills a 4-slot array, and
 * the private constructor casts it into the base fields, with the root NestedScrollView in slot 0.
 * No variables or observables exist, so the dirty flags only track one pending empty rebind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class NestedScrollBindingImpl extends NestedScrollBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;

    /**
     * Maps three view ids to slots 1 to 3. The root takes slot 0 without an entry.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131364233, 1);
        sViewsWithIds.put(2131363629, 2);
        sViewsWithIds.put(2131363630, 3);
    }
    /**
     * -1L keeps a new binding pending. invalidateAll sets the value to 1L, and a binding pass
     * resets it to 0.
     */
    private long dirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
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
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public NestedScrollBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NestedScrollBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes emptyText, while slots 2 and 3 become firstList and secondList.
        super(bindingComponent, root, 0,
                (NestedScrollView) bindings[0],
                (RecyclerView) bindings[2],
                (RecyclerView) bindings[3],
                (CustomTextView) bindings[1]
        );
        // The root's tag is cleared after mapBindings has read it, and before setRootTag attaches
        // this binding.
        this.scrollView.setTag(null);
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
