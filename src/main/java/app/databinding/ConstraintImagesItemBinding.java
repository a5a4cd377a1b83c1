/*
 * Maps an inflated layout onto ConstraintImagesBinding using a six-slot array from mapBindings,
 * whose slot 0 is the root. The root itself becomes leftPanel, so no separate root field is kept.
 * With no variables or observables, the other methods only move a dirty flag between set and
 * cleared.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class ConstraintImagesItemBinding extends ConstraintImagesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;

    public ConstraintImagesItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Six slots: the root in slot 0 and five id-mapped views in slots 1 to 5, matching the
        // five entries in the static block.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private ConstraintImagesItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Slot 0, the root, becomes leftPanel and slot 2 becomes rightPanel, so in this layout the
        // right panel lies inside the left one.
        super(bindingComponent, view, 0,
                (ConstraintLayout) bindings[0],
                (ConstraintLayout) bindings[2],
                (ImageView) bindings[3],
                (ImageView) bindings[1],
                (CustomTextView) bindings[5],
                (CustomTextView) bindings[4]);
        // leftPanel is the root here, so clearing its tag is the root-tag cleanup that must
        // precede setRootTag.
        this.leftPanel.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    static {
        // Example: the first entry sends its view to slot 1, which the constructor casts to
        // ImageView and passes as secondIcon.
        sViewsWithIds.put(2131363169, 1);
        sViewsWithIds.put(2131362909, 2);
        sViewsWithIds.put(2131362918, 3);
        sViewsWithIds.put(2131364036, 4);
        sViewsWithIds.put(2131364031, 5);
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
