/*
 * Binds a screen layout with a ConstraintLayout root to the 24 views HomeBinding exposes. The
 * public constructor has mapBindings fill a 25-slot array. The private constructor hands slots
 * 1–24 to HomeBinding in the order its constructor takes them, keeps slot 0 as the root it holds
 * itself, clears the root's tag, registers the binding on the root and calls invalidateAll. The
 * only state is the dirty flag: invalidateAll sets it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings tests it. The layout has no variables or observed fields, so
 * rebinding sets no view values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomTextView;

public class ContentScreenBinding extends HomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        // Each entry maps a view id to its slot in the bindings array, covering slots 1–24. Slot 0
        // has no entry, and mapBindings finds it through its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362535, 1);
        sViewsWithIds.put(2131362674, 2);
        sViewsWithIds.put(2131362761, 3);
        sViewsWithIds.put(2131363943, 4);
        sViewsWithIds.put(2131361945, 5);
        sViewsWithIds.put(2131363129, 6);
        sViewsWithIds.put(2131362498, 7);
        sViewsWithIds.put(2131363590, 8);
        sViewsWithIds.put(2131362785, 9);
        sViewsWithIds.put(2131364168, 10);
        sViewsWithIds.put(2131364169, 11);
        sViewsWithIds.put(2131361910, 12);
        sViewsWithIds.put(2131363889, 13);
        sViewsWithIds.put(2131363591, 14);
        sViewsWithIds.put(2131362741, 15);
        sViewsWithIds.put(2131364038, 16);
        sViewsWithIds.put(2131364040, 17);
        sViewsWithIds.put(2131362261, 18);
        sViewsWithIds.put(2131363913, 19);
        sViewsWithIds.put(2131361893, 20);
        sViewsWithIds.put(2131363935, 21);
        sViewsWithIds.put(2131364162, 22);
        sViewsWithIds.put(2131363938, 23);
        sViewsWithIds.put(2131362108, 24);
    }


    public ContentScreenBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 25 passed here must be one more than the highest slot in sViewsWithIds; a smaller
        // count would put slot 24 outside the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ContentScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are not in slot order: slot 20 is the first argument and goes to HomeBinding's
        // first view parameter. Each cast must match the type of the parameter at its position, or
        // construction fails with ClassCastException.
        super(bindingComponent, root, 0
                , (CustomTextView) bindings[20]
                , (CircleImageView) bindings[12]
                , (RelativeLayout) bindings[5]
                , (ConstraintLayout) bindings[24]
                , (View) bindings[18]
                , (CustomTextView) bindings[7]
                , (RelativeLayout) bindings[1]
                , (ImageView) bindings[2]
                , (CircleImageView) bindings[15]
                , (CircleImageView) bindings[3]
                , (CircleImageView) bindings[9]
                , (LinearLayout) bindings[6]
                , (RelativeLayout) bindings[8]
                , (RelativeLayout) bindings[14]
                , (CustomTextView) bindings[13]
                , (RecyclerView) bindings[19]
                , (CustomTextView) bindings[21]
                , (CustomTextView) bindings[23]
                , (CustomTextView) bindings[4]
                , (CustomTextView) bindings[16]
                , (CustomTextView) bindings[17]
                , (CustomTextView) bindings[22]
                , (CustomTextView) bindings[10]
                , (CustomTextView) bindings[11]
                );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag; with no variables there is no value to push into any view.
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
        return false;
    }
}
