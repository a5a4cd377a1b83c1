/*
 * Maps the layout into a sixteen-slot array, hands fifteen slots to the superclass fields and
 * keeps index 0 in a private field. Nothing is data-bound, so after construction only the dirty
 * flag changes. invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reads it, each under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.ChildViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDotsLooping;

public class LoopingBannersBindingImpl extends LoopingBannersBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131363569, 1);
        idToIndex.put(2131363897, 2);
        idToIndex.put(2131363660, 3);
        idToIndex.put(2131362188, 4);
        idToIndex.put(2131363017, 5);
        idToIndex.put(2131364003, 6);
        idToIndex.put(2131363364, 7);
        idToIndex.put(2131362270, 8);
        idToIndex.put(2131363000, 9);
        idToIndex.put(2131363203, 10);
        idToIndex.put(2131363507, 11);
        idToIndex.put(2131363044, 12);
        idToIndex.put(2131362976, 13);
        idToIndex.put(2131363828, 14);
        idToIndex.put(2131363998, 15);
    }

    public LoopingBannersBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 16 covers index 0 plus the fifteen indices 1–15 in idToIndex; an id mapped to a
        // higher index would need a larger size here.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, includes, idToIndex));
    }
    private LoopingBannersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices are not in field order: for example, the card view is index 4 and titleView
        // is index 10. Each cast must match the view type the layout puts at that index.
        super(bindingComponent, root, 0
                , (CardView) bindings[4]
                , (PagerDotsLooping) bindings[8]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[12]
                , (CustomTextView) bindings[10]
                , (ChildViewPager) bindings[7]
                , (RecyclerView) bindings[11]
                , (RelativeLayout) bindings[1]
                , (NestedScrollView) bindings[3]
                , (CustomTextView) bindings[14]
                , (ImageView) bindings[2]
                , (CustomTextView) bindings[15]
                , (CustomTextView) bindings[6]
        );
        // The superclass has no field for index 0, so it is held here.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the binding tag on the index-0 view after mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules the first rebind, replacing the all-ones initializer.
        invalidateAll();
    }

    /**
     * Field initializers run after super() returns, so this value lasts only until the
     * constructor's invalidateAll.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    private final RelativeLayout rootLayout;

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a pass only marks the binding clean.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // This lock pairs with the writes in executeBindings and invalidateAll, so the read sees
        // their latest value.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returning false rejects every variable id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    /**
     * Returning false means no field change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
