/*
 * Binds a list-screen layout to the fourteen views RecyclerListBinding exposes, three of them
 * RecyclerViews. The public constructor has mapBindings fill a 14-slot array, and the private
 * constructor passes every slot to RecyclerListBinding. It keeps no separate root field because
 * slot 0 is itself headerLayout. After construction, the dirty flag is its only state:
 * invalidateAll sets it, executeBindings clears it, and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class DashboardListBinding extends RecyclerListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;

    static {
        // Ids start at slot 2. Slots 0 and 1, which hold headerLayout and footerLayout, have no id
        // entry and are found by mapBindings through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131364398, 2);
        sViewsWithIds.put(2131364461, 3);
        sViewsWithIds.put(2131363627, 4);
        sViewsWithIds.put(2131363124, 5);
        sViewsWithIds.put(2131363194, 6);
        sViewsWithIds.put(2131363518, 7);
        sViewsWithIds.put(2131363516, 8);
        sViewsWithIds.put(2131362733, 9);
        sViewsWithIds.put(2131364395, 10);
        sViewsWithIds.put(2131361911, 11);
        sViewsWithIds.put(2131361942, 12);
        sViewsWithIds.put(2131364396, 13);
    }


    public DashboardListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private DashboardListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[11]
                , (ImageView) bindings[12]
                , (LinearLayout) bindings[0]
                , (ImageView) bindings[9]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[1]
                , (CustomTextView) bindings[6]
                , (ImageView) bindings[8]
                , (CustomTextView) bindings[7]
                , (RecyclerView) bindings[4]
                , (CustomTextView) bindings[10]
                , (RecyclerView) bindings[13]
                , (CustomTextView) bindings[2]
                , (RecyclerView) bindings[3]
                );
        // Only the two tag-found slots have their binding tags cleared here.
        this.headerLayout.setTag(null);
        this.footerLayout.setTag(null);
        // Records this binding on the root view so it can be looked up from the view later, for
        // example through DataBindingUtil.getBinding.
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
            // Any nonzero value marks pending work; requestRebind then schedules executeBindings,
            // which resets it to 0.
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
