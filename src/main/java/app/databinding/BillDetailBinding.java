/*
 * Binds a layout with a RelativeLayout root to the eight views that the EditCardBinding
 * constructor takes, among them a ConstraintLayout, a CardView, an ImageView and a CustomEditText.
 * mapBindings fills a nine-entry array from the id table. The constructor then casts each slot to
 * the type the base constructor expects and passes it on. One long of dirty flags is set on
 * construction or invalidation and cleared by executeBindings without touching any view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class BillDetailBinding extends EditCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 1 holds the ConstraintLayout and slot 2 the CardView. The first argument passed to
        // the base comes from slot 4, so argument order follows the base constructor, not the slot
        // numbers.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131362123, 1);
        sViewsWithIds.put(2131362187, 2);
        sViewsWithIds.put(2131362749, 3);
        sViewsWithIds.put(2131362050, 4);
        sViewsWithIds.put(2131363176, 5);
        sViewsWithIds.put(2131363511, 6);
        sViewsWithIds.put(2131363512, 7);
        sViewsWithIds.put(2131363694, 8);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public BillDetailBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size is 9: root slot 0 plus eight mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private BillDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast throws ClassCastException if the inflated layout has a different view type at
        // that id, and then no binding is created.
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
            , (com.pelnora.selfcare.controls.CustomEditText) bindings[7]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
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
