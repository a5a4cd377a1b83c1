package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.alimuzaffar.lib.pin.PinEntryEditText;

public class SendMoneyFragmentBinding extends PinEntryBinding3 {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final ConstraintLayout rootLayout;
    /**
     * Starts as all bits set so a binding is pending until the first executeBindings clears it.
     */
    private long dirtyFlags = -1L;

    static {
        // Fifteen slots: index 0 is the root, 1 the included toolbar, 2 to 14 the views with ids.
        INCLUDES = new IncludedLayouts(15);
        // The root (slot 0) includes one layout, send_money_toolbar, whose binding lands in slot
        // 1.
        INCLUDES.setIncludes(0, new String[]{"send_money_toolbar"}, new int[]{1}, new int[]{R.layout.send_money_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array; slots must stay unique and
        // below 15.
        VIEWS_WITH_IDS.put(2131362525, 2);
        VIEWS_WITH_IDS.put(2131362524, 3);
        VIEWS_WITH_IDS.put(2131361891, 4);
        VIEWS_WITH_IDS.put(2131364193, 5);
        VIEWS_WITH_IDS.put(2131364235, 6);
        VIEWS_WITH_IDS.put(2131362261, 7);
        VIEWS_WITH_IDS.put(2131364316, 8);
        VIEWS_WITH_IDS.put(2131362328, 9);
        VIEWS_WITH_IDS.put(2131364238, 10);
        VIEWS_WITH_IDS.put(2131362845, 11);
        VIEWS_WITH_IDS.put(2131362897, 12);
        VIEWS_WITH_IDS.put(2131362025, 13);
        VIEWS_WITH_IDS.put(2131362026, 14);
    }

    public SendMoneyFragmentBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 15,
                INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // Only the included toolbar binding has work to do; this layout binds no expressions of
        // its own.
        ViewDataBinding.executeBindingsOn(this.toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending for this binding too.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is set here, not 1, so this bit is the one that marks the whole layout dirty.
            this.dirtyFlags = 2L;
        }
        this.toolbar.invalidateAll();
        requestRebind();
    }

    private SendMoneyFragmentBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The superclass takes views in its own parameter order, not slot order, so each cast must
        // match the slot the id table assigned.
        super(bindingComponent, view, 1
                , (ConstraintLayout) bindings[4]
                , (ImageButton) bindings[13]
                , (ImageButton) bindings[14]
                , (View) bindings[7]
                , (PinEntryEditText) bindings[9]
                , (Guideline) bindings[3]
                , (Guideline) bindings[2]
                , (RecyclerView) bindings[11]
                , (GridLayout) bindings[12]
                , (ImageTextBindingBase) bindings[1]
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[10]
                , (CustomTextView) bindings[8]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tag marks the root as already bound, so it is not mapped again.
        this.rootLayout.setTag(null);
        // Registers the toolbar as a child so its lifecycle and rebinds follow this binding.
        setContainedBinding(this.toolbar);
        setRootTag(view);
        // Forces a first pass of bindings after construction.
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
