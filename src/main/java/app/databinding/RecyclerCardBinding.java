package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class RecyclerCardBinding extends RecyclerPanelBinding2 {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        // No included layouts; three views with ids fill slots 1 to 3.
        INCLUDES = null;
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(2131364157, 1);
        VIEWS_WITH_IDS.put(2131363619, 2);
        VIEWS_WITH_IDS.put(2131364421, 3);
    }

    public RecyclerCardBinding(DataBindingComponent bindingComponent, View view) {
        // Four slots: the root in 0 plus three views with ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4,
                INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 marks the whole layout dirty; there are no local fields.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    private RecyclerCardBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The order follows the superclass parameters: RecyclerView, title, then the plain View.
        super(bindingComponent, view, 0
                , (RecyclerView) bindings[2]
                , (CustomTextView) bindings[1]
                , (View) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the root's tag marks it as already bound.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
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
