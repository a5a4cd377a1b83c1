/*
 * Binds an image-and-text card layout with no variables. The public constructor maps the root into
 * six slots by id, the private constructor casts them into the superclass's two layouts, two
 * images and two texts, and the dirty flag only records whether a scheduled pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class ImageTextCardBinding extends SimpleCardBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363168, 1);
        viewsWithIds.put(2131362899, 2);
        viewsWithIds.put(2131362917, 3);
        viewsWithIds.put(2131364035, 4);
        viewsWithIds.put(2131364030, 5);
    }

    /**
     * -1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public ImageTextCardBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root at 0 plus the ids at 1 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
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

    private ImageTextCardBinding(DataBindingComponent bindingComponent, View root,
                                 Object[] bindings) {
        // Slot 0, the root, is the first ConstraintLayout argument and slot 2 the second; slots 3
        // and 1 become the images and slots 5 and 4 the texts, in the superclass parameter order.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (ConstraintLayout) bindings[2],
                (ImageView) bindings[3], (ImageView) bindings[1], (CustomTextView) bindings[5],
                (CustomTextView) bindings[4]);
        // Clears the mapping tag on primaryCard before setRootTag stores this binding on the root.
        this.primaryCard.setTag(null);
        setRootTag(root);
        // Flags and schedules the first pass.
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
