/*
 * Builds a ListHeaderBinding. mapBindings fills five slots: slot 0 with the RelativeLayout root
 * and slots 1 to 4 by view ID. The private constructor casts them into the base fields. After
 * tagging the root it calls invalidateAll(), whose rebind only clears dirtyFlags because the
 * layout has no variables or observable fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class ListHeaderBindingImpl extends ListHeaderBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Four entries mapping view IDs to slots 1 to 4; slot 2 ends up as recyclerView and slot 3 as
     * emptyText.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131362104, 1);
        viewIntArray.put(2131363622, 2);
        viewIntArray.put(2131363271, 3);
        viewIntArray.put(2131364068, 4);
        viewIdMap = viewIntArray;
    }

    /**
     * The root view, kept separately because the base class's rootLayout field is the
     * ConstraintLayout from slot 1, not this RelativeLayout.
     */
    private final RelativeLayout rootLayout2;
    private long dirtyFlags;

    public ListHeaderBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 5, includes,
                ListHeaderBindingImpl.viewIdMap));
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

    private ListHeaderBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0, (ConstraintLayout) bindings[1],
                (TextView) bindings[3], (RecyclerView) bindings[2], (CustomTextView) bindings[4]);
        // -1 is nonzero, so hasPendingBindings() already returns true before invalidateAll() sets
        // 1.
        dirtyFlags = -1;
        rootLayout2 = (RelativeLayout) bindings[0];
        rootLayout2.setTag(null);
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
