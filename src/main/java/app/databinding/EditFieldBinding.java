/*
 * Concrete SearchFieldBinding for an editable field layout with an icon, an editor and three
 * labels, and no variables or observable data. The public constructor maps the inflated tree into
 * six slots. The private constructor passes slots 1 to 5 to the superclass, keeps slot 0 as its
 * root LinearLayout and marks the binding dirty. invalidateAll sets a lock-guarded dirty flag and
 * schedules a rebind, and executeBindings only clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class EditFieldBinding extends SearchFieldBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is absent from the id map, so mapBindings fills it from the root view's tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.editIcon, 1);
        sViewsWithIds.put(R.id.tvLabel, 2);
        sViewsWithIds.put(R.id.editor, 3);
        sViewsWithIds.put(R.id.noteLabel, 4);
        sViewsWithIds.put(R.id.subLabel, 5);
    }

    /**
     * The root view, held here because the superclass takes only slots 1 to 5.
     */
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public EditFieldBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // Length 6 is one more than the highest slot index used.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes,
                sViewsWithIds));
    }

    private EditFieldBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // The argument order follows the superclass constructor, not index order. The
        // CustomEditText comes from index 3.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (CustomEditText) bindings[3]
                , (CustomTextView) bindings[2]
                , (CustomTextView) bindings[4]
                , (CustomTextView) bindings[5]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Drops the tag mapBindings matched, before setRootTag ties the root view to this binding.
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
            // Setting the flag before requestRebind matters, because the scheduled pass skips
            // executeBindings when nothing is pending.
            mDirtyFlags = 1L;
        }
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
