/*
 * Binds a layout whose only view is a CircleCarosal root. Because sViewsWithIds is null,
 * mapBindings returns a one-slot array holding just the root, which goes to the parent as its
 * single view argument. The dirty-flag methods track a pending pass, but executeBindings only
 * resets the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.templates.CircleCarosal;

public class CircleCarouselBindingImpl extends CarouselBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        // Null because no view below the root needs to be found by id; the array holds only the
        // root.
        sViewsWithIds = null;
    }

    public CircleCarouselBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1,
                sIncludes, sViewsWithIds));
    }
    private CircleCarouselBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (CircleCarosal) bindings[0]
                );
        // Clears the plain tag on the carousel field inherited from CarouselBinding before
        // setRootTag records this binding on the root.
        this.carousel.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules a pass, so a new binding reports pending bindings
        // until that pass runs.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1;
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
