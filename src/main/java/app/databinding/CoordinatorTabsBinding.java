/*
 * Binds a coordinator layout holding tabs, lists, a pager, text inputs and a button, with no
 * variables or expressions. The public constructor has the library map the root into a 23-slot
 * array using the id table. The private constructor casts slots 1 to 22 into the superclass fields
 * and keeps slot 0, the root, in a private field. invalidateAll, hasPendingBindings and
 * executeBindings only set, read and clear one dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class CoordinatorTabsBinding extends MainTabsBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362754, 1);
        viewsWithIds.put(2131362323, 2);
        viewsWithIds.put(2131362757, 3);
        viewsWithIds.put(2131363623, 4);
        viewsWithIds.put(2131363014, 5);
        viewsWithIds.put(2131364083, 6);
        viewsWithIds.put(2131363055, 7);
        viewsWithIds.put(2131363881, 8);
        viewsWithIds.put(2131363204, 9);
        viewsWithIds.put(2131363802, 10);
        viewsWithIds.put(2131363001, 11);
        viewsWithIds.put(2131363803, 12);
        viewsWithIds.put(2131364423, 13);
        viewsWithIds.put(2131363008, 14);
        viewsWithIds.put(2131364069, 15);
        viewsWithIds.put(2131363937, 16);
        viewsWithIds.put(2131362315, 17);
        viewsWithIds.put(2131363610, 18);
        viewsWithIds.put(2131362938, 19);
        viewsWithIds.put(2131363936, 20);
        viewsWithIds.put(2131361998, 21);
        viewsWithIds.put(2131361997, 22);
    }


    /**
     * Slot 0 is not passed to the superclass, so the root view is held only here.
     */
    private final CoordinatorLayout coordinatorRoot;
    /**
     * -1 marks every bit dirty, so a new binding reports pending bindings until executeBindings
     * runs.
     */
    private long dirtyFlags = -1L;

    public CoordinatorTabsBinding(DataBindingComponent bindingComponent, View root) {
        // 23 is one past the top slot in viewsWithIds (22), with slot 0 kept for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions, a pass has nothing to apply and only resets the flag.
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
            // Any nonzero value means a pass is pending; it is set before requestRebind so the
            // scheduled executeBindings finds it.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private CoordinatorTabsBinding(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // The casts follow the superclass parameter order, not slot order. For example, slot 22
        // becomes the Button and slot 21 the CardView. A slot holding a view of another type makes
        // construction throw ClassCastException.
        super(bindingComponent, root, 0, (Button) bindings[22],
                (CardView) bindings[21], (CustomEditText) bindings[17],
                (CustomEditText) bindings[2], (ImageView) bindings[1], (ImageView) bindings[3],
                (LinearLayout) bindings[19], (LinearLayout) bindings[11],
                (LinearLayout) bindings[14], (LinearLayout) bindings[5],
                (LinearLayout) bindings[7], (LinearLayout) bindings[9], (RecyclerView) bindings[18],
                (RecyclerView) bindings[4], (TabLayout) bindings[10], (TabLayout) bindings[12],
                (TabLayout) bindings[8], (CustomTextView) bindings[20], (CustomTextView) bindings[16],
                (CustomTextView) bindings[15], (CustomTextView) bindings[6],
                (ViewPager2) bindings[13]);
        this.coordinatorRoot = (CoordinatorLayout) bindings[0];
        // Clears the tag the layout put on the root for mapping.
        this.coordinatorRoot.setTag(null);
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
