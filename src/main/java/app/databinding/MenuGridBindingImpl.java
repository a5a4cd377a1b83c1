/*
 * Concrete binding for the menu grid. mapBindings gathers the inflated views into a 15-slot array,
 * and the private constructor casts slots 1 to 14 into the fourteen base-class fields. Slot 0, the
 * root RelativeLayout, stays private as rootLayout. The layout declares no variables or
 * observables, so the dirty flags only track one pending empty rebind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.controls.CustomTextView;

public class MenuGridBindingImpl extends MenuGridBinding2  {

    @Nullable
    private static final IncludedLayouts includedLayouts;

    /**
     * Maps each view id to a slot. The fourteen entries cover slots 1 to 14 once each, which the
     * constructor relies on when it casts every slot.
     */
    @Nullable
    private static final SparseIntArray viewIdIndex;
    static {
        includedLayouts = null;
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(2131362862, 1);
        viewIdIndex.put(2131362872, 2);
        viewIdIndex.put(2131362743, 3);
        viewIdIndex.put(2131364044, 4);
        viewIdIndex.put(2131362887, 5);
        viewIdIndex.put(2131362791, 6);
        viewIdIndex.put(2131364182, 7);
        viewIdIndex.put(2131362877, 8);
        viewIdIndex.put(2131362775, 9);
        viewIdIndex.put(2131364132, 10);
        viewIdIndex.put(2131362885, 11);
        viewIdIndex.put(2131362786, 12);
        viewIdIndex.put(2131364178, 13);
        viewIdIndex.put(2131362870, 14);

    }
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * -1L marks a new binding as pending. invalidateAll sets the value to 1L, and executeBindings
     * clears it to 0.
     */
    private long dirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public MenuGridBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the array size: fourteen mapped views plus the root at slot 0. The size has to
        // cover the highest slot in viewIdIndex.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includedLayouts, viewIdIndex));
    }
    private MenuGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to fields out of order: slot 3 becomes logoImage, slot 1 becomes balanceLayout
        // and slot 14 becomes arrowIcon. A cast that meets a view of another type throws
        // ClassCastException during construction.
        super(bindingComponent, root,
                        0,
                        (AppCompatImageView) bindings[3],
                        (ImageView) bindings[9],
                        (ImageView) bindings[12],
                        (ImageView) bindings[6],
                        (LinearLayout) bindings[1],
                        (ImageView) bindings[14],
                        (RelativeLayout) bindings[2],
                        (RelativeLayout) bindings[8],
                        (RelativeLayout) bindings[11],
                        (RelativeLayout) bindings[5],
                        (CustomTextView) bindings[4],
                        (CustomTextView) bindings[10],
                        (CustomTextView) bindings[13],
                        (CustomTextView) bindings[7]);

        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root tag that mapBindings consumed, then setRootTag links this binding to
        // root.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
