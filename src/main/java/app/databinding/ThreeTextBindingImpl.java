/*
 * Maps the layout into an eight-slot array, passes seven cast slots to ThreeTextBinding and keeps
 * index 0 in a private RelativeLayout field. With no variables or observable fields, the binding
 * cycle is one dirty flag, set by invalidateAll, cleared by executeBindings and read by
 * hasPendingBindings under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class ThreeTextBindingImpl extends ThreeTextBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131362689, 1);
        idToIndex.put(2131364349, 2);
        idToIndex.put(2131362950, 3);
        idToIndex.put(2131362099, 4);
        idToIndex.put(2131362763, 5);
        idToIndex.put(2131364047, 6);
        idToIndex.put(2131364059, 7);
    }

    public ThreeTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 8: index 0 plus indices 1–7 from idToIndex.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, idToIndex));
    }
    private ThreeTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index order differs from field order: textThree comes from index 2 while textOne and
        // textTwo come from 6 and 7. Each cast must match the type at its index.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[4]
                , (ImageView) bindings[1]
                , (ImageView) bindings[5]
                , (LinearLayout) bindings[3]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[2]
        );
        // ThreeTextBinding has no field for index 0, so it is held here and its binding tag is
        // cleared.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves dirtyFlags at 0x1 and schedules the first pass; this must come after the field
        // initializer, which runs when super() returns.
        invalidateAll();
    }

    /**
     * Temporary; the constructor's invalidateAll replaces it.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    private final RelativeLayout rootLayout;

    @Override
    protected void executeBindings() {
        // Clearing the flag is the entire pass, because nothing is bound.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks the binding pending.
            dirtyFlags = 0x1L;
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
