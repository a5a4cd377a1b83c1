/*
 * Binds a RelativeLayout-rooted row to the five views ImageTextConstraintBinding exposes. The
 * public constructor has mapBindings fill a six-slot array. The private constructor passes slots
 * 1–5 to the parent, keeps slot 0 as its own root, clears that root's tag, registers the binding
 * on the root and calls invalidateAll. A single dirty flag is the only state: invalidateAll sets
 * it, executeBindings clears it, and hasPendingBindings tests it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class RelativeImageTextBinding extends ImageTextConstraintBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    @NonNull
    private final RelativeLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362660, 1);
        sViewsWithIds.put(2131362763, 2);
        sViewsWithIds.put(2131364091, 3);
        sViewsWithIds.put(2131364116, 4);
        sViewsWithIds.put(2131364098, 5);
    }


    public RelativeImageTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RelativeImageTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 5 and 4 are swapped against the parent's parameter order: slot 5 becomes
        // subtitleText and slot 4 becomes actionText.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[1]
                , (ImageView) bindings[2]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[4]
                );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the binding tag mapBindings used to find the root, since slot 0 has no id entry
        // in sViewsWithIds.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            // True from construction until executeBindings has run once, because the flag starts
            // at -1 and invalidateAll sets it to 1.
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
