/*
 * Concrete binding for a row whose root is a relative layout holding an image and a custom text
 * view. The public constructor maps the root into a three-slot array, and the private one passes
 * slots 1, 0 and 2 to ImageRowBinding in that order. The layout has no variables or observed
 * fields, so a rebind only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class IconItemBinding extends ImageRowBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Pairs each view id with its slot in the array that mapBindings fills; slot 0, the root, has
     * no entry here.
     */
    private static final SparseIntArray viewsWithIds;

    private long dirtyFlags;

    public IconItemBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 3, includedLayouts, viewsWithIds));
    }

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362793, 1);
        viewsWithIds.put(2131364349, 2);
    }

    private IconItemBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 0, (ImageView) data[1],
                (RelativeLayout) data[0], (CustomTextView) data[2]);
        // The -1 marks every bit dirty only until invalidateAll below replaces it with 0x1.
        this.dirtyFlags = -1L;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1;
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
