/*
 * Binds a layout whose root is a LinearLayout to the five views of ContactItemBinding. The id
 * table routes each identified view into a six-entry array. The constructor then passes slots 3,
 * 1, 4, 2 and 5 to the base as title, row layout, subtitle, avatar and value. The only state is a
 * dirty-flag long: invalidateAll sets it to 1 and requests a rebind, hasPendingBindings reports
 * whether it is non-zero, and executeBindings resets it to 0.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ContactRowBinding extends ContactItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Keys are the view ids that mapBindings looks for, and values are target slots. For
        // example, the entry with value 2 lands in bindings[2] and becomes avatarImage.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131362148, 1);
        sViewsWithIds.put(2131362618, 2);
        sViewsWithIds.put(2131362147, 3);
        sViewsWithIds.put(2131362149, 4);
        sViewsWithIds.put(2131363407, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ContactRowBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 6: root slot 0 plus slots 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored here; the method returns true for any id and any value, including
        // null.
        boolean variableSet = true;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
