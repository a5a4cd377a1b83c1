/*
 * Binds a screen whose root is a CustomSwipeToRefresh to the fifteen views MainScreenBinding
 * takes, among them layouts, images, a CircleImageView and six text views. The public constructor
 * asks mapBindings for a fifteen-slot array. The private constructor passes every slot on, clears
 * the tag on MainScreenBinding's refreshLayout, registers the binding on the root and calls
 * invalidateAll. A dirty flag is the only state: invalidateAll sets it and schedules a rebind,
 * executeBindings clears it, and hasPendingBindings tests it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTextView;

public class SwipeRefreshBinding extends MainScreenBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;

    static {
        // Entries cover slots 1–14. Slot 0, the swipe-refresh root, has none and is found by
        // mapBindings through its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362947, 1);
        sViewsWithIds.put(2131362099, 2);
        sViewsWithIds.put(2131362466, 3);
        sViewsWithIds.put(2131362825, 4);
        sViewsWithIds.put(2131362796, 5);
        sViewsWithIds.put(2131364118, 6);
        sViewsWithIds.put(2131364268, 7);
        sViewsWithIds.put(2131364261, 8);
        sViewsWithIds.put(2131362672, 9);
        sViewsWithIds.put(2131363550, 10);
        sViewsWithIds.put(2131364348, 11);
        sViewsWithIds.put(2131362991, 12);
        sViewsWithIds.put(2131364024, 13);
        sViewsWithIds.put(2131364369, 14);
    }


    public SwipeRefreshBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private SwipeRefreshBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the ninth view argument, cast to CustomSwipeToRefresh. The other casts
        // likewise follow MainScreenBinding's parameter order, not slot order.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[2]
                , (FrameLayout) bindings[3]
                , (ImageView) bindings[9]
                , (ImageView) bindings[5]
                , (CircleImageView) bindings[4]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[12]
                , (RelativeLayout) bindings[10]
                , (CustomSwipeToRefresh) bindings[0]
                , (CustomTextView) bindings[13]
                , (CustomTextView) bindings[8]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[11]
                , (CustomTextView) bindings[14]
                );
        // refreshLayout is a MainScreenBinding field, and its tag is the only one this constructor
        // resets.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resets the flag only; there are no binding expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
    // This layout declares no variables.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field was registered; the local field count passed
        // up is 0.
        return false;
    }
}
