/*
 * Concrete SimpleItemBinding for a layout of an image and a label under a ConstraintLayout, with
 * no variables or observable data. The public constructor maps three slots. The private
 * constructor passes all of them, root included, to the superclass and marks the binding dirty. A
 * lock-guarded dirty flag records pending work: invalidateAll sets it and schedules a rebind, and
 * executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class ImageTextItemBinding extends SimpleItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only slots 1 and 2 are mapped by id, and slot 0 comes from the root view's tag.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.label, 2);
    }

    private long mDirtyFlags = -1L;

    public ImageTextItemBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // Three slots, indexes 0 to 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
                sViewsWithIds));
    }

    private ImageTextItemBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (AppCompatImageView) bindings[1]
                , (CustomTextView) bindings[2]
        );
        // this.root is the inherited ConstraintLayout field from slot 0, not the View parameter
        // named root. Its layout tag is cleared before setRootTag links the root to this binding.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Requested after the flag is set, so the scheduled pass finds work pending.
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
