/*
 * Binds a layout with no data expressions that is made of an edit field, two icons, several
 * LinearLayouts, a text view, a RecyclerView and two plain views. mapBindings fills eleven slots
 * from the id table, and the constructor passes them by position to ListLayoutBindingBase. After
 * that the binding only tracks a single dirty bit, which the runtime clears on each empty
 * executeBindings pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SearchBarBindingImpl2 extends ListLayoutBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ten ids take slots 1 to 10. Slot 0 is the root, which reaches the superclass as its
        // eighth view argument.
        sViewsWithIds.put(2131362754, 1);
        sViewsWithIds.put(2131362323, 2);
        sViewsWithIds.put(2131362757, 3);
        sViewsWithIds.put(2131364401, 4);
        sViewsWithIds.put(2131364082, 5);
        sViewsWithIds.put(2131362998, 6);
        sViewsWithIds.put(2131363316, 7);
        sViewsWithIds.put(2131362936, 8);
        sViewsWithIds.put(2131363609, 9);
        sViewsWithIds.put(2131364413, 10);
    }

    public SearchBarBindingImpl2(DataBindingComponent bindingComponent, View root) {
        // The size is 11: the root plus the ten table entries. Adding an id without raising this
        // count would make mapBindings write past the end of the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private SearchBarBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.LinearLayout) bindings[0]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[10]
            );
        // The tag mapBindings read to find this view is cleared; setRootTag then links this
        // binding to root, and invalidateAll queues the first pass.
        this.layoutFooter.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a pass only marks the binding clean.
        synchronized(this) {
            mDirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
