/*
 * Binds a layout to the eight views MenuBinding takes, with slot 0 a ConstraintLayout. The public
 * constructor asks mapBindings for an eight-slot array. The private constructor passes all eight
 * slots to MenuBinding, clears the tag on MenuBinding's contentLayout, registers the binding on
 * the root and calls invalidateAll. The only state is one dirty flag that invalidateAll sets,
 * executeBindings clears and hasPendingBindings reads. No variables or observed fields exist, so
 * rebinding changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class LinearTextBinding extends MenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;

    static {
        // Ids cover slots 1–7. Slot 0 has none, and mapBindings fills it from its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363098, 1);
        sViewsWithIds.put(2131364161, 2);
        sViewsWithIds.put(2131362465, 3);
        sViewsWithIds.put(2131362720, 4);
        sViewsWithIds.put(2131362948, 5);
        sViewsWithIds.put(2131364127, 6);
        sViewsWithIds.put(2131364157, 7);
    }


    public LinearTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LinearTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order; for example, slot 3, a FrameLayout, is the
        // second view argument. Each cast must match MenuBinding's parameter at that position.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (FrameLayout) bindings[3]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[1]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[2]
                );
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and schedules a rebind. Since executeBindings only resets the flag,
        // the first pass just marks the binding up to date.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }
    // This layout declares no variables.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
