/*
 * Binds a row layout to InfoRowBinding. A table maps seven ids to slots 1 to 7, and mapBindings
 * fills an eight-slot array whose slot 0 is the root RelativeLayout. The private constructor casts
 * the slots into the parent's parameter order, clears the root's tag, registers itself on the root
 * and calls invalidateAll. The layout has no variables, so each binding pass only clears the dirty
 * flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class InfoRowBindingImpl extends InfoRowBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // For example, R.id.lblValue maps to slot 4 and is passed as valueView, while R.id.lblDesc
        // at slot 5 becomes subtitleView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.itemView, 1);
        sViewsWithIds.put(R.id.btnIcon, 2);
        sViewsWithIds.put(R.id.lblName, 3);
        sViewsWithIds.put(R.id.lblValue, 4);
        sViewsWithIds.put(R.id.lblDesc, 5);
        sViewsWithIds.put(R.id.btnLink, 6);
        sViewsWithIds.put(R.id.divider, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public InfoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root at 0 plus the seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private InfoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // divider is cast from slot 7 first because InfoRowBinding lists it first. Slot numbers
        // follow the id table, while the argument order follows the parent.
        super(bindingComponent, root, 0
            , (View) bindings[7]
            , (ConstraintLayout) bindings[1]
            , (ImageView) bindings[2]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[6]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's tag once slot 0 has been read.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is set, since it requests the first rebind.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until the first binding pass, because mDirtyFlags starts as all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only mapped flag.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions, so the pass just resets the flags under the lock.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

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
