/*
 * Binds a RelativeLayout-rooted item layout to five views passed to ListItemBinding: three text
 * views, an image and a LinearLayout. The public constructor has mapBindings fill a six-slot
 * array. The private constructor hands slots 1–5 to ListItemBinding, keeps slot 0 as its root,
 * clears the root's tag, registers the binding and calls invalidateAll. Its only state is a dirty
 * flag that invalidateAll sets, executeBindings clears and hasPendingBindings reads.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class RelativeTextBinding extends ListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    @NonNull
    private final RelativeLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131364004, 1);
        sViewsWithIds.put(2131362685, 2);
        sViewsWithIds.put(2131364042, 3);
        sViewsWithIds.put(2131363042, 4);
        sViewsWithIds.put(2131362037, 5);
    }


    public RelativeTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RelativeTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ListItemBinding's parameter order, not slot order: slot 5 goes first
        // and slot 1 fourth. Moving a view to another slot means changing both sViewsWithIds and
        // these indices.
        super(bindingComponent, root, 0
                , (CustomTextView) bindings[5]
                , (ImageView) bindings[2]
                , (LinearLayout) bindings[4]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[3]
                );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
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
        // Reports no change because no observable field is registered.
        return false;
    }
}
