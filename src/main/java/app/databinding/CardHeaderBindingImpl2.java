/*
 * Binds the card header layout, whose top view is a RelativeLayout, and has no variables or
 * observed fields to update. The public constructor runs mapBindings over the root to collect
 * eight views into an array. The private constructor casts each slot into the CardHeaderBinding
 * fields, and invalidateAll then marks the binding dirty and requests a rebind. executeBindings
 * only clears the dirty flag, so a rebind sets no view properties.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CardHeaderBindingImpl2 extends CardHeaderBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because the layout includes no other layouts.
        sIncludes = null;
        // Each key is looked up as a view id, and its value is the array slot that view goes into.
        // Slot 0 is not listed because it holds the root. For example, the key given slot 6 ends
        // up as titleText.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131362660, 1);
        sViewsWithIds.put(2131362702, 2);
        sViewsWithIds.put(2131363989, 3);
        sViewsWithIds.put(2131364059, 4);
        sViewsWithIds.put(2131364091, 5);
        sViewsWithIds.put(2131363929, 6);
        sViewsWithIds.put(2131362261, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public CardHeaderBindingImpl2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 sizes the array for slot 0 through slot 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CardHeaderBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            );
        // Slot 0 holds the root, which is kept privately because the base class has no field for
        // it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the root carried for mapBindings.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Runs after every field is assigned. It replaces the all-ones value from the field
        // initializer with 1 and schedules the first rebind through requestRebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flag under the same lock that hasPendingBindings
            // takes is all this method does.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, so the 1 set by invalidateAll reports true
            // until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffl;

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
