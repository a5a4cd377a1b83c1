/*
 * Concrete DetailCardBinding for a card layout with no variables or observable data. The public
 * constructor maps the inflated tree into eight slots. The private constructor passes seven of
 * them to the superclass, keeps slot 0 as its own root layout and marks the binding dirty. A
 * lock-guarded dirty flag, set by invalidateAll and cleared by executeBindings, is the only state
 * hasPendingBindings reads.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class DetailCardItemBinding extends DetailCardBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 1 to 7. Slot 0 is not listed, so mapBindings takes it from the root
        // view's tag.
        sViewsWithIds.put(R.id.label, 1);
        sViewsWithIds.put(R.id.logo_image, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.subtitle_text, 4);
        sViewsWithIds.put(R.id.value_text, 5);
        sViewsWithIds.put(R.id.arrow_image, 6);
        sViewsWithIds.put(R.id.footer_text, 7);
    }

    /**
     * Kept here because DetailCardBinding has no field for the root view.
     */
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public DetailCardItemBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // Eight slots cover indexes 0 through 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes,
                sViewsWithIds));
    }

    private DetailCardItemBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Arguments follow DetailCardBinding's parameter order, not slot order: subtitle comes
        // from slot 4, title from slot 3 and the container from slot 1.
        super(bindingComponent, root, 0
                , (CustomTextView) bindings[4]
                , (CustomTextView) bindings[3]
                , (ConstraintLayout) bindings[1]
                , (ImageView) bindings[2]
                , (CustomTextView) bindings[7]
                , (ImageView) bindings[6]
                , (CustomTextView) bindings[5]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings read, after which setRootTag links the root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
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
            mDirtyFlags = 1L;
        }
        // Setting the flag first matters, because the scheduled pass skips executeBindings when
        // nothing is pending.
        requestRebind();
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
