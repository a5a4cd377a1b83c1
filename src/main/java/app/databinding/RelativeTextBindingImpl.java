/*
 * Builds a RelativeTextBinding2 from a view tree. mapBindings fills seven slots: the
 * RelativeLayout root in slot 0 and six views looked up by ID in slots 1 to 6. The private
 * constructor casts them into the base fields, clears the root's tag, tags the root with this
 * binding and calls invalidateAll(). dirtyFlags, under the object lock, tracks whether a rebind is
 * pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnora.selfcare.controls.CustomTextView;

public class RelativeTextBindingImpl extends RelativeTextBinding2 {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Six ID-to-slot entries; mapBindings is told 7 slots so index 6, the highest here, fits.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131363620, 1);
        viewIntArray.put(2131362720, 2);
        viewIntArray.put(2131364109, 3);
        viewIntArray.put(2131364259, 4);
        viewIntArray.put(2131364286, 5);
        viewIntArray.put(2131364201, 6);
        viewIdMap = viewIntArray;
    }

    private final RelativeLayout rootLayout;
    private long dirtyFlags;

    public RelativeTextBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 7, includes, RelativeTextBindingImpl.viewIdMap));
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

    private RelativeTextBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot 6 becomes titleText, 4 subtitleText, 5 detailText and 3 actionText. A change to the
        // map needs the same change here.
        super(component, root, 0, (ImageView) bindings[2],
                (RelativeLayout) bindings[1], (CustomTextView) bindings[6], (CustomTextView) bindings[4],
                (CustomTextView) bindings[5], (CustomTextView) bindings[3]);
        // Starts nonzero so the binding reads as pending until the first executeBindings();
        // invalidateAll() then sets 1.
        dirtyFlags = -1;
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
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
