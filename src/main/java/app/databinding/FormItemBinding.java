/*
 * Binds a form layout with two input fields, two images, four text views and two inner
 * RelativeLayouts onto FormBinding2, and keeps the RelativeLayout root privately. mapBindings
 * fills an eleven-slot array, with the root at slot 0 and ten id-mapped views at slots 1 to 10.
 * Nothing is bound to data, so the binding only tracks whether a rebind was requested.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class FormItemBinding extends FormBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Set to -1 in the constructor after the superclass call, then to 1 by invalidateAll, and back
     * to 0 by executeBindings; any nonzero value means a rebind is pending.
     */
    private long mDirtyFlags;

    public FormItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds));
    }

    private FormItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Casts follow the slot numbers from the static block, not the order of the entries there.
        // For example, slot 8 arrives first as a CustomEditText and slot 10 second as an
        // ImageView.
        super(bindingComponent, view, 0,
                (CustomEditText) bindings[8],
                (ImageView) bindings[10],
                (ImageView) bindings[6],
                (CustomTextView) bindings[3],
                (CustomEditText) bindings[5],
                (CustomTextView) bindings[7],
                (RelativeLayout) bindings[1],
                (RelativeLayout) bindings[4],
                (CustomTextView) bindings[9],
                (CustomTextView) bindings[2]);
        mDirtyFlags = -1L;
        rootLayout = (RelativeLayout) bindings[0];
        // Removes the root tag that mapBindings used to locate the root, before setRootTag
        // attaches this binding to the view.
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view receives a value here; clearing the flag is all a rebind does for this
            // layout.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Ten entries fill slots 1 to 10, leaving slot 0 for the root, which is found by its tag.
        sViewsWithIds.put(2131363579, 1);
        sViewsWithIds.put(2131363874, 2);
        sViewsWithIds.put(2131363191, 3);
        sViewsWithIds.put(2131363583, 4);
        sViewsWithIds.put(2131363300, 5);
        sViewsWithIds.put(2131362808, 6);
        sViewsWithIds.put(2131363414, 7);
        sViewsWithIds.put(2131362351, 8);
        sViewsWithIds.put(2131363787, 9);
        sViewsWithIds.put(2131362689, 10);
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
