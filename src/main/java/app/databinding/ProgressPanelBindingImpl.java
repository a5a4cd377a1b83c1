/*
 * Fills the fields of ProgressStatusBinding from a six-slot mapped array holding an image, a
 * linear container, a progress bar and three text views. There are no variables or observable
 * fields, so the binding cycle only sets, reads and clears a pending flag under the object's lock.
 * invalidateAll in the constructor makes the new binding pending and schedules its first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class ProgressPanelBindingImpl extends ProgressStatusBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131363973, 1);
        idToIndex.put(2131363974, 2);
        idToIndex.put(2131363977, 3);
        idToIndex.put(2131362701, 4);
        idToIndex.put(2131363390, 5);
    }

    public ProgressPanelBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the container at index 0 and indices 1–5 from idToIndex.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, idToIndex));
    }
    private ProgressPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ProgressStatusBinding's constructor order. The index-0 container is the
        // second argument, between the image at index 4 and the progress bar at index 5.
        super(bindingComponent, root, 0
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[0]
                , (ProgressBar) bindings[5]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[2]
                , (CustomTextView) bindings[3]
        );
        // container is a superclass field set by the call above; its binding tag is cleared once
        // it is mapped.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaced by 0x1 when the constructor calls invalidateAll, since field initializers run after
     * super() returns.
     */
    private long dirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions exist, so clearing the flag is the whole pass.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
            // Nonzero means pending; no other bits are used.
            dirtyFlags = 0x1L;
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
