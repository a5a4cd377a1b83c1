/*
 * Binds a bottom-sheet layout that declares no variables and binds no expressions. The public
 * constructor has the library walk the root view into a six-slot array using the id table, and the
 * private constructor casts those slots into the superclass fields. invalidateAll sets a dirty
 * flag and schedules a pass, executeBindings clears it, and hasPendingBindings reports whether it
 * is still set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout;
import com.google.android.material.imageview.ShapeableImageView;

public class BottomSheetBinding3 extends BottomSheetBinding2 {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362094, 1);
        viewsWithIds.put(2131362095, 2);
        viewsWithIds.put(2131363873, 3);
        viewsWithIds.put(2131362120, 4);
        viewsWithIds.put(2131363355, 5);
    }


    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true from construction until
     * the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public BottomSheetBinding3(DataBindingComponent bindingComponent, View root) {
        // The 6 must be one more than the highest slot in viewsWithIds (5), because slot 0 holds
        // the root; with a smaller size the casts in the private constructor would index past the
        // array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so a pass only clears the flag, under the same lock invalidateAll
            // uses.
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

    private BottomSheetBinding3(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // The argument order decides which view each superclass field receives, and the slot
        // numbers come from the table above; a slot whose view is not of its cast type throws
        // ClassCastException here.
        super(bindingComponent, root, 0, (LinearLayout) bindings[1],
                (ConstraintLayout) bindings[2], (AppCompatImageView) bindings[4],
                (RecyclerView) bindings[5], (CustomBottomSheetLayout) bindings[0],
                (ShapeableImageView) bindings[3]);
        // Clears the tag the layout gave this view for mapping.
        this.sheet.setTag(null);
        // Stores this binding on the root view so it can later be looked up from the view.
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
