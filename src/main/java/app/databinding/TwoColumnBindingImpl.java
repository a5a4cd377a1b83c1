/*
 * Maps the layout into a six-slot array and passes every slot, cast, to TwoColumnBinding's fields.
 * The view at index 0 is stored as leftLayout, so no private root field is needed. Nothing is
 * data-bound, so the binding cycle only sets, reads and clears one dirty flag under the object's
 * lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class TwoColumnBindingImpl extends TwoColumnBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131363170, 1);
        idToIndex.put(2131362911, 2);
        idToIndex.put(2131362919, 3);
        idToIndex.put(2131364037, 4);
        idToIndex.put(2131364032, 5);
    }

    public TwoColumnBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 6: index 0 plus indices 1–5 from idToIndex.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, idToIndex));
    }
    private TwoColumnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // leftLayout is index 0 and rightLayout index 2. The images are swapped relative to
        // parameter order: leftImage is index 3 and rightImage index 1.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (ConstraintLayout) bindings[2]
                , (ImageView) bindings[3]
                , (ImageView) bindings[1]
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[4]
        );
        // leftLayout is the index-0 view, so this clears its binding tag after mapping.
        this.leftLayout.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 0x1 and schedules the first pass, overwriting the all-ones
        // initializer.
        invalidateAll();
    }

    /**
     * Field initializers run after super() returns, so this value lasts only until the
     * constructor's invalidateAll.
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
            // Nonzero marks the binding pending; 0x1 is the only bit used.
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
