/*
 * Concrete binding for a layout that holds one included options layout plus labels, a progress bar
 * and containers, with no variables of its own. The constructor maps the root into fifteen slots
 * and hands them to OptionsListBinding. It then registers the included binding as contained and
 * invalidates everything. Its own executeBindings only clears the dirty flag and runs the included
 * binding, so all binding work happens in the child.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class OptionsDetailBinding extends OptionsListBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    private static final SparseIntArray viewsWithIds;

    private long dirtyFlags;

    public OptionsDetailBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 15, includedLayouts, viewsWithIds));
    }

    static {
        // -- Includes
        includedLayouts = new ViewDataBinding.IncludedLayouts(15);
        // The include sits under the view in slot 0, and its binding is stored in slot 3. The
        // constructor casts slot 3 to FourPanelBaseBinding and passes it as optionsBinding.
        includedLayouts.setIncludes(0, new String[]{"layout_options"}, new int[]{3},
                new int[]{R.layout.layout_options});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362263, 1);
        viewsWithIds.put(2131364390, 2);
        viewsWithIds.put(2131362861, 4);
        viewsWithIds.put(2131363995, 5);
        viewsWithIds.put(2131362867, 6);
        viewsWithIds.put(2131363975, 7);
        viewsWithIds.put(2131363976, 8);
        viewsWithIds.put(2131363390, 9);
        viewsWithIds.put(2131362214, 10);
        viewsWithIds.put(2131362880, 11);
        viewsWithIds.put(2131362017, 12);
        viewsWithIds.put(2131364145, 13);
        viewsWithIds.put(2131364144, 14);
    }

    private OptionsDetailBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        // Slot 0, the root LinearLayout, arrives as rowContainer, and slot 3 carries the include's
        // binding rather than a view.
        super(componentBinding, root, 1, (CustomTextView) data[12], (LinearLayout) data[10],
                (View) data[1], (LinearLayout) data[4], (RelativeLayout) data[6],
                (FourPanelBaseBinding) data[3], (RelativeLayout) data[11], (LinearLayout) data[0],
                (ProgressBar) data[9], (CustomTextView) data[7], (CustomTextView) data[8],
                (CustomTextView) data[5], (CustomTextView) data[14], (CustomTextView) data[13],
                (View) data[2]);
        this.dirtyFlags = -1L;
        // Registered before invalidateAll so the child's rebind requests are routed through this
        // binding instead of being scheduled on their own.
        setContainedBinding(this.optionsBinding);
        this.rowContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
        }
        // Running the child inside this pass means one executePendingBindings on this binding
        // refreshes the included layout too.
        ViewDataBinding.executeBindingsOn(this.optionsBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        // Reports pending work if either this binding or the included one has it, so changes
        // queued only in the child are still seen.
        return optionsBinding.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        // Invalidates the child as well, so a full refresh reaches the included layout.
        optionsBinding.invalidateAll();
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
