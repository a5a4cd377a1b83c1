/*
 * Binds a card layout whose root is a RelativeLayout to the five views CardTextBinding exposes.
 * The public constructor has mapBindings fill a six-slot array. The private constructor then casts
 * slots 1–5 into the parent's fields, keeps slot 0 as its own root, tags the root and calls
 * invalidateAll. The only state is the dirty flag: invalidateAll sets it and schedules a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is nonzero. No variables or
 * observable fields take part, so a rebind changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class CardRelativeBinding extends CardTextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so the binding already counts as pending before the constructor's invalidateAll
     * runs; only zero means up to date.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final RelativeLayout mboundView0;

    static {
        // Keys are view ids and values are slots in the bindings array. Slot 0 has no entry, so
        // mapBindings fills it from the root's binding tag instead of by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362123, 1);
        sViewsWithIds.put(2131362187, 2);
        sViewsWithIds.put(2131362230, 3);
        sViewsWithIds.put(2131363467, 4);
        sViewsWithIds.put(2131363694, 5);
    }


    public CardRelativeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CardRelativeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[1]
                , (CardView) bindings[2]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[4]
                , (CustomTextView) bindings[5]
                );
        this.mboundView0 = (RelativeLayout) bindings[0];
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
