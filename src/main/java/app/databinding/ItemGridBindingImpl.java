/*
 * Binds a grid item layout to ButtonRowBinding. A table maps seven ids to slots 1 to 7, and
 * mapBindings fills an eight-slot array whose slot 0 is the root RelativeLayout. The private
 * constructor casts the slots in the parent's parameter order, clears the root tag, registers on
 * the root and calls invalidateAll. The layout has no variables, so a binding pass only resets
 * mDirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class ItemGridBindingImpl extends ButtonRowBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.start_image is slot 2 and R.id.end_image is slot 3, the first two
        // constructor arguments, both cast to ImageView.
        sViewsWithIds.put(R.id.grid, 1);
        sViewsWithIds.put(R.id.start_image, 2);
        sViewsWithIds.put(R.id.end_image, 3);
        sViewsWithIds.put(R.id.note, 4);
        sViewsWithIds.put(R.id.note2, 5);
        sViewsWithIds.put(R.id.note3, 6);
        sViewsWithIds.put(R.id.text, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ItemGridBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root at 0 plus the seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemGridBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow ButtonRowBinding's parameter order. The four CustomTextView slots go in
        // as 7, 5, 6, 4, so R.id.text at slot 7 is the fourth argument and R.id.note at slot 4 is
        // the last.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (RelativeLayout) bindings[1]
            , (CustomTextView) bindings[7]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[6]
            , (CustomTextView) bindings[4]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Slot 0 is the root, and its tag is cleared after mapping.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, because it requests a rebind.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until the first pass, since the flags start as all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the single mapped bit, which is enough to count as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so the pass only resets the flags under the lock.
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
