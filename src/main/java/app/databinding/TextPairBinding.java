package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class TextPairBinding extends TitleBarBinding {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        // No included layouts; three views with ids fill slots 1 to 3.
        INCLUDES = null;
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(2131364009, 1);
        VIEWS_WITH_IDS.put(2131364176, 2);
        VIEWS_WITH_IDS.put(2131362704, 3);
    }

    public TextPairBinding(DataBindingComponent bindingComponent, View view) {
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

    private TextPairBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The views are passed in the superclass's parameter order, so slot 3 comes first.
        super(bindingComponent, view, 0
                , (View) bindings[3]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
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
