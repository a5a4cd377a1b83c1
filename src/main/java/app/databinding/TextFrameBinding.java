package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class TextFrameBinding extends LabelFrameBinding {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private long dirtyFlags = -1L;

    static {
        // No included layouts; only the label has an id mapping, to slot 1.
        INCLUDES = null;
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(2131363496, 1);
    }

    public TextFrameBinding(DataBindingComponent bindingComponent, View view) {
        // Two slots: the root in 0, which is also the content frame, and the label in 1.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2,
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

    private TextFrameBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0, the root, is passed as the content frame, so contentFrame is the root view.
        super(bindingComponent, view, 0
                , (CustomTextView) bindings[1]
                , (FrameLayout) bindings[0]
        );
        // Clearing the frame's tag clears the root's tag, since they are the same view.
        this.contentFrame.setTag(null);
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
