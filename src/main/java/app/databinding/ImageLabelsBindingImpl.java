/*
 * Turns an inflated view tree into an ImageLabelsBinding. mapBindings places the root in slot 0
 * and five looked-up views in slots 1 to 5. The private constructor casts them into the base
 * fields before tagging the root and requesting the first rebind. A single dirtyFlags value,
 * guarded by the object lock, records whether a rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnora.selfcare.controls.CustomTextView;

public class ImageLabelsBindingImpl extends ImageLabelsBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Five ID-to-slot entries. The array size passed to mapBindings must exceed the highest slot,
     * here 5, hence 6.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131362210, 1);
        viewIntArray.put(2131362720, 2);
        viewIntArray.put(2131364157, 3);
        viewIntArray.put(2131363978, 4);
        viewIntArray.put(2131364098, 5);
        viewIdMap = viewIntArray;
    }

    private final LinearLayout rootLayout;
    private long dirtyFlags;

    public ImageLabelsBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 6, includes, ImageLabelsBindingImpl.viewIdMap));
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
        // Flags work before calling requestRebind().
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ImageLabelsBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot 3 becomes labelThree, while slots 4 and 5 become labelOne and labelTwo. Changing
        // the map without matching these casts gives a field the wrong view or throws
        // ClassCastException.
        super(component, root, 0, (LinearLayout) bindings[1], (ImageView) bindings[2],
                (CustomTextView) bindings[4], (CustomTextView) bindings[5], (CustomTextView) bindings[3]);
        dirtyFlags = -1;
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        // Sets this binding as the root's tag before invalidateAll() runs, so DataBindingUtil can
        // return it for that root.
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
