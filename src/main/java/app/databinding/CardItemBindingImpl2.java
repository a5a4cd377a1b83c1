/*
 * Binds a card item layout whose top view is the CardView itself, so unlike CardHeaderBindingImpl2
 * it keeps no separate root field. mapBindings collects seven views, the private constructor casts
 * them into the CardItemBinding2 fields, and invalidateAll marks the binding dirty and requests a
 * rebind. With no variables, executeBindings only resets the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CardItemBindingImpl2 extends CardItemBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each put ties a view id key to an array slot, and slot 0 is left for the root. For
        // example, the key given slot 4 becomes nameText and the key given slot 3 becomes
        // captionText.
        sViewsWithIds.put(2131362707, 1);
        sViewsWithIds.put(2131363056, 2);
        sViewsWithIds.put(2131363868, 3);
        sViewsWithIds.put(2131363203, 4);
        sViewsWithIds.put(2131363451, 5);
        sViewsWithIds.put(2131363268, 6);
    }

    public CardItemBindingImpl2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array length, covering slot 0 plus the six listed slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CardItemBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            );
        // card is slot 0, so this clears the root's tag through the public field.
        this.card.setTag(null);
        setRootTag(root);
        // Called last, so the all-ones initial flag becomes 1 only once every field is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever a rebind requested by invalidateAll has not yet reached
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffl;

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
