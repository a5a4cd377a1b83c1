/*
 * Binds a card layout with no data expressions. It looks up the views through an id-to-slot table
 * and passes them by position to the CardPairBindingBase constructor. After that, the dirty flag
 * only tracks whether the runtime has run its empty executeBindings since the last invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardItemBindingImpl extends CardPairBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Five ids fill slots 1 to 5, and mapBindings puts the root at slot 0, which is why the
        // array below is sized 6.
        sViewsWithIds.put(2131363167, 1);
        sViewsWithIds.put(2131362896, 2);
        sViewsWithIds.put(2131362916, 3);
        sViewsWithIds.put(2131364034, 4);
        sViewsWithIds.put(2131364029, 5);
    }

    public CardItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CardItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the base constructor's parameter order; the root at slot 0
        // is passed as the first view argument.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            );
        // Clearing this tag and calling setRootTag replace the layout marker with a link from the
        // root view to this binding; invalidateAll then queues the first pass.
        this.cardTop.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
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
        // Assigns the flag rather than OR-ing it, since this layout uses a single dirty bit.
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
