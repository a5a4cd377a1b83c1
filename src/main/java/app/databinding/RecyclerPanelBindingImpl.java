/*
 * Maps the layout into a seven-slot array, passes six cast slots to the superclass and keeps index
 * 0 in a private RelativeLayout field. Nothing is data-bound, so executeBindings,
 * hasPendingBindings and invalidateAll only manage one dirty flag under the object's lock.
 * invalidateAll also asks the base class to schedule a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public class RecyclerPanelBindingImpl extends RecyclerPanelBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131362110, 1);
        idToIndex.put(2131364150, 2);
        idToIndex.put(2131364049, 3);
        idToIndex.put(2131362467, 4);
        idToIndex.put(2131363627, 5);
        idToIndex.put(2131362634, 6);
    }

    public RecyclerPanelBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: 0 for the tagged root view and 1–6 from idToIndex. For example, the
        // recycler sits at index 5 and the loading view at index 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, idToIndex));
    }
    private RecyclerPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast assumes the layout's type at that index; a mismatch throws ClassCastException
        // during construction.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[1]
                , (FrameLayout) bindings[4]
                , (AVLoadingIndicatorViewPro) bindings[6]
                , (RecyclerView) bindings[5]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[2]
        );
        // The superclass has no field for index 0, so it is kept here, and its binding tag is
        // cleared.
        this.relativeRoot = (RelativeLayout) bindings[0];
        this.relativeRoot.setTag(null);
        setRootTag(root);
        // Marks the new binding pending with 0x1 and schedules its first pass, replacing the
        // all-ones initializer.
        invalidateAll();
    }

    /**
     * Any nonzero value reads as pending; the constructor replaces this value with 0x1.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    private final RelativeLayout relativeRoot;

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, clearing the flag is the whole pass.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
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
