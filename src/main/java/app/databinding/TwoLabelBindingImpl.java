/*
 * Concrete binding for a LinearLayout root with a divider and two texts. Three ids map to slots 1
 * to 3, and mapBindings fills a four-entry array. The constructor hands slots 1, 3 and 2 to the
 * parent before storing slot 0. No variables are declared, so binding is a dirty flag set by
 * invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class TwoLabelBindingImpl extends TwoLabelBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.view, 1);
        sViewsWithIds.put(R.id.txt_subtitle_two_label, 2);
        sViewsWithIds.put(R.id.txt_title_two_label, 3);
    }

    private final LinearLayout rootLayout;
    /**
     * -1 marks the binding pending until its first executeBindings.
     */
    private long dirtyFlags = -1L;

    public TwoLabelBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count is 4: the root slot plus three mapped slots.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        // Schedules a pass whose executeBindings only clears the flag.
        requestRebind();
    }

    private TwoLabelBindingImpl(DataBindingComponent bindingComponent, View root,
                                Object[] objects) {
        // Slot 1 goes to the divider field and slots 3 and 2 go to the texts. Both texts share a
        // cast type, so swapping them would still compile.
        super(bindingComponent, root, 0,
                (android.view.View) objects[1],
                (com.pelnora.selfcare.controls.CustomTextView) objects[3],
                (com.pelnora.selfcare.controls.CustomTextView) objects[2]);
        // Slot 0 is the root and must be a LinearLayout. It is kept here because the parent takes
        // no root field.
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
