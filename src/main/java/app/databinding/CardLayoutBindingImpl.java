/*
 * Concrete binding for the card layout. mapBindings gathers the inflated views into a 7-slot
 * array, and the private constructor casts the slots into the base-class fields. Slot 0, the root,
 * is stored as topContainer rather than in a separate private field. The dirty flags only track
 * one pending empty rebind.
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

import com.pelnora.selfcare.controls.CustomTextView;

public class CardLayoutBindingImpl extends CardLayoutBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;

    /**
     * Maps view ids to slots 1 to 6 of the bindings array. The root needs no entry here because it
     * goes to slot 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362689, 1);
        sViewsWithIds.put(2131362523, 2);
        sViewsWithIds.put(2131363733, 3);
        sViewsWithIds.put(2131363734, 4);
        sViewsWithIds.put(2131364127, 5);
        sViewsWithIds.put(2131364157, 6);
    }
    /**
     * -1L marks the binding as pending from creation. invalidateAll sets the value to 1L, and
     * executeBindings resets it to 0.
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

    public CardLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CardLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes iconImage and slot 2 becomes divider, the reverse of the parameter order.
        // The map and these casts must therefore change together.
        super(bindingComponent, root,
                0,
                (View) bindings[2],
                (ImageView) bindings[1],
                (ConstraintLayout) bindings[0],
                (ConstraintLayout) bindings[3],
                (RelativeLayout) bindings[4],
                (CustomTextView) bindings[5],
                (CustomTextView) bindings[6]
        );

        // topContainer is the root here, so its tag is the one cleared before setRootTag stores
        // this binding on root.
        this.topContainer.setTag(null);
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
