/*
 * Fills SearchFormBinding from a sixteen-slot array. The root RelativeLayout at slot 0 is kept
 * privately, and fifteen id-mapped views fill slots 1 to 15. The private constructor casts each
 * slot into the superclass argument order, so the static block and the cast list must be edited
 * together. No variables or observables are bound, so rebinding only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.scroll.RiseNumberTextView;

public class SearchFormItemBinding extends SearchFormBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public SearchFormItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 16, sIncludes, sViewsWithIds));
    }

    private SearchFormItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Example: slot 12 becomes editText, slot 8 becomes autoCompleteText and slot 1 becomes
        // backButton, while the two RiseNumberTextView arguments come from slots 4 and 5.
        super(bindingComponent, view, 0,
                (CustomEditText) bindings[12],
                (AutoCompleteTextView) bindings[8],
                (ImageView) bindings[1],
                (ImageView) bindings[9],
                (RelativeLayout) bindings[10],
                (RelativeLayout) bindings[7],
                (CustomTextView) bindings[15],
                (CustomTextView) bindings[3],
                (RiseNumberTextView) bindings[4],
                (CustomTextView) bindings[11],
                (CustomTextView) bindings[6],
                (CustomTextView) bindings[2],
                (CustomTextView) bindings[13],
                (RiseNumberTextView) bindings[5],
                (CustomTextView) bindings[14]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root tag that mapBindings relied on, before setRootTag ties the view to this
        // binding.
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
            if (this.mDirtyFlags != 0L) {
                // Nonzero covers both the initial -1 and the 1 set by invalidateAll.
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
        // Ids are local to each binding's map. This first id also appears in
        // ImageLinearItemBinding, where it lands in slot 5 as iconImage, but here it lands in slot
        // 1 as backButton.
        sViewsWithIds.put(2131362798, 1);
        sViewsWithIds.put(2131363993, 2);
        sViewsWithIds.put(2131364211, 3);
        sViewsWithIds.put(2131364212, 4);
        sViewsWithIds.put(2131364257, 5);
        sViewsWithIds.put(2131364231, 6);
        sViewsWithIds.put(2131363581, 7);
        sViewsWithIds.put(2131362349, 8);
        sViewsWithIds.put(2131362807, 9);
        sViewsWithIds.put(2131363571, 10);
        sViewsWithIds.put(2131364230, 11);
        sViewsWithIds.put(2131362336, 12);
        sViewsWithIds.put(2131364256, 13);
        sViewsWithIds.put(2131364358, 14);
        sViewsWithIds.put(2131364204, 15);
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
