/*
 * Binds the icon-and-text layout with no variables or expressions. mapBindings fills an eight-slot
 * array from the root view and the id table. The private constructor passes slots 1 to 7 to the
 * superclass fields and keeps slot 0, the root, privately. The dirty-flag methods only track
 * whether a scheduled pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class IconTextBinding3 extends IconTextBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363620, 1);
        viewsWithIds.put(2131362801, 2);
        viewsWithIds.put(2131362720, 3);
        viewsWithIds.put(2131364109, 4);
        viewsWithIds.put(2131364259, 5);
        viewsWithIds.put(2131364286, 6);
        viewsWithIds.put(2131364201, 7);
    }


    /**
     * Slot 0 root, distinct from the container field, which comes from slot 1.
     */
    private final RelativeLayout rootLayout;
    /**
     * -1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public IconTextBinding3(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root at 0 and the seven ids at 1 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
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

    private IconTextBinding3(DataBindingComponent bindingComponent, View root,
                             Object[] bindings) {
        // Slots 2 and 3 become the right and left icons and slot 1 the container; slots 7, 5, 6
        // and 4 become the title, value, caption and subtitle texts.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[3],
                (RelativeLayout) bindings[1], (CustomTextView) bindings[7], (CustomTextView) bindings[5],
                (CustomTextView) bindings[6], (CustomTextView) bindings[4]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's mapping tag before the root is tagged with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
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
