/*
 * Concrete seek bar binding. Seven ids map to slots 1 to 7, and mapBindings returns an eight-entry
 * array. The constructor casts slots into the parent's fields and keeps the ConstraintLayout root
 * from slot 0. Rebinding is only a dirty flag, set to 1 by invalidateAll and cleared by
 * executeBindings, both under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class SeekBarBindingImpl extends SeekBarBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.slider_container, 1);
        sViewsWithIds.put(R.id.seekbar_panel, 2);
        sViewsWithIds.put(R.id.seekbar_left_panel, 3);
        sViewsWithIds.put(R.id.seekbar_txt_start, 4);
        sViewsWithIds.put(R.id.seekbar_range, 5);
        sViewsWithIds.put(R.id.seekbar_seekBar, 6);
        sViewsWithIds.put(R.id.seekbar_value, 7);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Starts nonzero, so a fresh binding reports pending work.
     */
    private long dirtyFlags = -1L;

    public SeekBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count is 8: slot 0 plus the seven mapped slots. It must exceed the highest slot, 7.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist, so clearing the flag completes the pass.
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
            // The flag is written before requestRebind, so the scheduled pass sees the binding as
            // dirty.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private SeekBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Each slot is cast to a fixed type. For example, slot 6 must be a SeekBar and slot 5 a
        // LinearLayout, or construction throws.
        super(bindingComponent, root, 0,
                (android.widget.LinearLayout) objects[5],
                (android.widget.LinearLayout) objects[2],
                (android.widget.TextView) objects[4],
                (android.widget.TextView) objects[3],
                (android.widget.SeekBar) objects[6],
                (android.widget.TextView) objects[7],
                (android.view.View) objects[1]);
        // Slot 0 is not passed to the parent, so the root is stored here and must be a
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
