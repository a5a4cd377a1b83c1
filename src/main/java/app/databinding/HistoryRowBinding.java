/*
 * Binds a layout whose root LinearLayout is also the container of HistoryListBinding, so unlike
 * the other concrete bindings it keeps no mboundView0 field. mapBindings fills a four-entry array
 * with the root at slot 0 and three identified views at slots 1 to 3. The constructor passes these
 * on as emptyText, the RecyclerView and titleText. A dirty-flag long is set by invalidateAll and
 * cleared by executeBindings, which writes nothing to the views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class HistoryRowBinding extends HistoryListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only three ids are listed, because the container comes from slot 0, the root, and not
        // from this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131364249, 1);
        sViewsWithIds.put(2131363636, 2);
        sViewsWithIds.put(2131362649, 3);
    }

    public HistoryRowBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 4: root slot 0 plus slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HistoryRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
            );
        // the root view is the container itself
        this.container.setTag(null);
        setRootTag(root);
        // The field initializer set the flags to all ones. This call replaces that value with 1
        // and schedules the first rebind.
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
