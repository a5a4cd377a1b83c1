/*
 * Builds a LoaderBinding from a view tree. mapBindings fills seven slots, slot 0 being the root
 * and slots 1 to 6 found by view ID, and the private constructor casts each slot into the matching
 * base field. No separate root field is kept, because the root itself becomes contentContainer.
 * dirtyFlags, guarded by the object lock, is the only binding state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.controls.CustomTextView;

public class LoaderBindingImpl extends LoaderBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Six entries for slots 1 to 6; together with the root that makes the 7 slots passed to
     * mapBindings.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131363349, 1);
        viewIntArray.put(2131363362, 2);
        viewIntArray.put(2131363461, 3);
        viewIntArray.put(2131362258, 4);
        viewIntArray.put(2131362669, 5);
        viewIntArray.put(2131363352, 6);
        viewIdMap = viewIntArray;
    }

    private long dirtyFlags;

    public LoaderBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 7, includes, LoaderBindingImpl.viewIdMap));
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

    private LoaderBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot order differs from field order. Slot 1 is divider, 2 loaderLayout, 3 progressBar, 4
        // titleText, 5 iconImage, 6 subtitleText, and slot 0 is contentContainer.
        super(component, root, 0, (CustomTextView) bindings[4],
                (ImageView) bindings[5], (View) bindings[1], (LinearLayout) bindings[0],
                (CustomTextView) bindings[6], (ConstraintLayout) bindings[2], (ProgressBar) bindings[3]);
        dirtyFlags = -1;
        // Reads the field the super call just set, so it must follow that call. It clears the tag
        // the root carried from inflation.
        contentContainer.setTag(null);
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
