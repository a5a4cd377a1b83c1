/*
 * Fills ImageLinearBinding from an inflated layout whose root is a RelativeLayout kept in a
 * private field. mapBindings returns six slots, with the root at 0 and five id-mapped views at 1
 * to 5, and the private constructor casts them into the superclass fields. With no variables,
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear a single dirty
 * flag.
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

public class ImageLinearItemBinding extends ImageLinearBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final RelativeLayout rootLayout;

    private long mDirtyFlags = -1L;

    public ImageLinearItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private ImageLinearItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Slots are passed out of order: the icon is slot 5 and the label slot 1, so each cast
        // must stay paired with the slot its id maps to below.
        super(bindingComponent, view, 0, (ImageView) bindings[5],
                (LinearLayout) bindings[3],
                (LinearLayout) bindings[4],
                (LinearLayout) bindings[2],
                (CustomTextView) bindings[1]);

        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root tag so that only the binding reference from setRootTag stays attached to
        // the view.
        this.rootLayout.setTag(null);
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
            // Nonzero covers both the initial -1 and the 1 set by invalidateAll.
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
        requestRebind();
    }

    static {
        // Example: this id maps to slot 1, which the constructor casts to CustomTextView and
        // passes as labelText.
        sViewsWithIds.put(2131364349, 1);
        sViewsWithIds.put(2131363032, 2);
        sViewsWithIds.put(2131362945, 3);
        sViewsWithIds.put(2131362955, 4);
        sViewsWithIds.put(2131362798, 5);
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
