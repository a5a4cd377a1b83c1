/*
 * Wires a scrolling card layout to ScrollCardBinding2. mapBindings fills a ten-slot array: slots 2
 * to 9 come from the id table and slot 0 is the root, while slot 1 has no table entry. The private
 * constructor casts each slot into the parent's constructor. It then clears the root's and
 * footerText's tags, registers itself on the root, and calls invalidateAll to schedule the first
 * binding pass. The layout has no variables, so executeBindings just clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class CardsLayoutBindingImpl extends ScrollCardBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The table starts at slot 2. Whatever mapBindings places in slot 1 is cast to CardView in the
     * private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // For example, R.id.grid_item maps to slot 2, which the private constructor passes to the
        // parent as a CardView.
        sViewsWithIds.put(R.id.grid_item, 2);
        sViewsWithIds.put(R.id.feed_back, 3);
        sViewsWithIds.put(R.id.list_item, 4);
        sViewsWithIds.put(R.id.help, 5);
        sViewsWithIds.put(R.id.help2, 6);
        sViewsWithIds.put(R.id.invoiceView, 7);
        sViewsWithIds.put(R.id.invoiceHeader, 8);
        sViewsWithIds.put(R.id.body_layout, 9);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public CardsLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots: the root at 0, slot 1, and the eight ids at 2 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CardsLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ScrollCardBinding2's parameter order, so the slot numbers appear out of
        // sequence. For instance, the NestedScrollView comes from slot 8, the slot of
        // R.id.invoiceHeader.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (ImageView) bindings[6]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[9]
            , (CardView) bindings[2]
            , (CardView) bindings[1]
            , (RelativeLayout) bindings[5]
            , (NestedScrollView) bindings[8]
            , (CustomTextView) bindings[7]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // footerText is the parent's field that the super call has just assigned, so this line has
        // to stay after super.
        this.footerText.setTag(null);
        setRootTag(root);
        // Placed last so the rebind it requests sees every view field set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass, because mDirtyFlags starts as all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only mapped flag. Setting it is enough to make hasPendingBindings true.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so a pass only resets the flags under the lock.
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
