package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public class HomeCardBinding extends ListCardBinding {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        // No included layouts; ten views with ids fill slots 1 to 10.
        INCLUDES = null;
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slot numbers, not table order, decide where each view lands in the bindings array.
        VIEWS_WITH_IDS.put(2131362879, 1);
        VIEWS_WITH_IDS.put(2131362568, 2);
        VIEWS_WITH_IDS.put(2131363775, 3);
        VIEWS_WITH_IDS.put(2131362056, 4);
        VIEWS_WITH_IDS.put(2131361899, 5);
        VIEWS_WITH_IDS.put(2131363913, 6);
        VIEWS_WITH_IDS.put(2131363335, 7);
        VIEWS_WITH_IDS.put(2131362272, 8);
        VIEWS_WITH_IDS.put(2131362956, 9);
        VIEWS_WITH_IDS.put(2131361933, 10);
    }

    public HomeCardBinding(DataBindingComponent bindingComponent, View view) {
        // Eleven slots: the root ConstraintLayout in 0 plus ten views with ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11,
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

    private HomeCardBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The casts follow the ListCardBinding parameters; slot 5 feeds amountText and slot 10
        // feeds subtitleText.
        super(bindingComponent, view, 0
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[10]
                , (CardView) bindings[4]
                , (CustomTextView) bindings[8]
                , (ImageView) bindings[2]
                , (LinearLayout) bindings[1]
                , (CustomTextView) bindings[9]
                , (LinearLayout) bindings[7]
                , (CustomTextView) bindings[3]
                , (RecyclerView) bindings[6]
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
