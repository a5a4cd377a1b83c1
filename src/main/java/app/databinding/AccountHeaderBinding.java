/*
 * Binds a layout whose root is a RelativeLayout to the four view fields of BaseAccountBinding. The
 * static id table tells mapBindings which slot of a five-entry array each identified view goes
 * into, and the private constructor casts those slots into the base class fields. The only state
 * is one long of dirty flags. Construction and invalidateAll set it, hasPendingBindings reads it,
 * and executeBindings clears it without writing to any view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AccountHeaderBinding extends BaseAccountBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Keys are the view ids that mapBindings looks for, and values are slots in the bindings
        // array. For example, the entry with value 3 puts its view in bindings[3], which the
        // constructor passes on as titleText.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131363905, 1);
        sViewsWithIds.put(2131362788, 2);
        sViewsWithIds.put(2131362021, 3);
        sViewsWithIds.put(2131362798, 4);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public AccountHeaderBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 5: slot 0 holds the root and slots 1 to 4 are named in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The all-ones field initializer has already run by this point, because it runs right
        // after super. This call replaces it with 1 and schedules the first rebind.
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
