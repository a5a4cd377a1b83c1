/*
 * Binds a sheet layout whose views carry no data expressions. The constructor locates the views
 * through an id-to-slot table, hands six of them to the SheetHeaderBinding fields and keeps the
 * root sheet itself. The dirty-flag methods follow the runtime's cycle: invalidateAll marks work,
 * requestRebind schedules executeBindings, and executeBindings only clears the flag because
 * nothing is bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout;

public class BottomSheetBindingImpl extends SheetHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills; slot 0 is left
     * for the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final CustomBottomSheetLayout rootSheet;

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows the flag to one bit.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363873, 1);
        sViewsWithIds.put(2131362120, 2);
        sViewsWithIds.put(2131363872, 3);
        sViewsWithIds.put(2131363949, 4);
        sViewsWithIds.put(2131362965, 5);
        sViewsWithIds.put(2131362020, 6);
    }

    public BottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array has seven slots: the root at index 0 plus the six ids in the static table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private BottomSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            );
        this.rootSheet = (com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find the root, and setRootTag
        // then attaches this binding to the root view.
        this.rootSheet.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, because with no variables there is nothing to push into the
            // views.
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
                mDirtyFlags = 0x1L;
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
