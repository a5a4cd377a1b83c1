/*
 * Fills LinearTextBinding2 from a three-slot array. The root LinearLayout at slot 0 doubles as the
 * container field, and two id-mapped text views sit at slots 1 and 2. No data is bound, so the
 * remaining methods only manage the pending-rebind flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class LinearTextItemBinding extends LinearTextBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;

    public LinearTextItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private LinearTextItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Slot 1 becomes titleText and slot 2 becomes subtitleText, following the two entries in
        // the static block.
        super(bindingComponent, view, 0, (LinearLayout) bindings[0], (CustomTextView) bindings[1], (CustomTextView) bindings[2]);
        // container is the root, so this is the root-tag cleanup that precedes setRootTag.
        this.container.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Called from the constructor as well, so every new instance starts with a rebind
        // scheduled.
        requestRebind();
    }

    static {
        // The same two id-to-slot entries appear in TextPairItemBinding's static block.
        sViewsWithIds.put(2131364009, 1);
        sViewsWithIds.put(2131364176, 2);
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
