/*
 * Concrete ListBinding for a constraint-layout screen with a title text, a RecyclerView and one
 * included payment_panel_item layout. The constructor maps four slots and passes the include from
 * slot 1 as a FormBinding, along with the list and the text. It keeps the root itself privately
 * and registers the include as contained. With no variables, a rebind clears its flag and runs the
 * included binding, and invalidation and pending checks also cover the include.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class PaymentDetailsBinding extends ListBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;

    static {
        // -- Includes
        includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        // The include lives under the view in slot 0, and its binding is stored in slot 1, which
        // the constructor casts to FormBinding.
        includedLayouts.setIncludes(0, new String[]{"payment_panel_item"}, new int[]{1},
                new int[]{R.layout.payment_panel_item});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363874, 2);
        viewsWithIds.put(2131363389, 3);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    public PaymentDetailsBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 4, includedLayouts, viewsWithIds));
    }

    private PaymentDetailsBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 1, (FormBinding) data[1], (RecyclerView) data[3],
                (CustomTextView) data[2]);
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) data[0];
        this.rootLayout.setTag(null);
        // Done before invalidateAll so the include's rebind requests go through this binding.
        setContainedBinding(this.headerInclude);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
        }
        ViewDataBinding.executeBindingsOn(this.headerInclude);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return headerInclude.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses bit 0x2 rather than 0x1; any nonzero value keeps hasPendingBindings true until
            // executeBindings clears it.
            dirtyFlags = 0x2;
        }
        headerInclude.invalidateAll();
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
