package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class EditFormImplBinding extends EditFormBinding {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final FrameLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        // No included layouts; sixteen views with ids fill slots 1 to 16.
        INCLUDES = null;
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(2131362094, 1);
        VIEWS_WITH_IDS.put(2131363873, 2);
        VIEWS_WITH_IDS.put(2131362120, 3);
        VIEWS_WITH_IDS.put(2131363872, 4);
        VIEWS_WITH_IDS.put(2131363949, 5);
        VIEWS_WITH_IDS.put(2131363874, 6);
        VIEWS_WITH_IDS.put(2131363189, 7);
        VIEWS_WITH_IDS.put(2131363188, 8);
        VIEWS_WITH_IDS.put(2131362151, 9);
        // This id is also mapped in the send money layout; the id tables are separate, so each
        // slot stays within its own layout.
        VIEWS_WITH_IDS.put(2131362261, 10);
        VIEWS_WITH_IDS.put(2131361881, 11);
        VIEWS_WITH_IDS.put(2131362965, 12);
        VIEWS_WITH_IDS.put(2131363212, 13);
        VIEWS_WITH_IDS.put(2131362035, 14);
        VIEWS_WITH_IDS.put(2131362034, 15);
        VIEWS_WITH_IDS.put(2131362286, 16);
    }

    public EditFormImplBinding(DataBindingComponent bindingComponent, View view) {
        // Seventeen slots: the root FrameLayout in 0 plus sixteen views with ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 17,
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

    private EditFormImplBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each cast must match both the slot's view type and the EditFormBinding parameter
        // position; a mismatch throws ClassCastException when the binding is built.
        super(bindingComponent, view, 0
                , (CustomTextView) bindings[11]
                , (CustomTextView) bindings[15]
                , (RelativeLayout) bindings[14]
                , (ConstraintLayout) bindings[1]
                , (AppCompatImageView) bindings[3]
                , (AppCompatImageView) bindings[9]
                , (View) bindings[10]
                , (TextView) bindings[16]
                , (LinearLayout) bindings[12]
                , (CustomEditText) bindings[8]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[13]
                , (CustomTextView) bindings[4]
                , (ShapeableImageView) bindings[2]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[5]
        );
        this.rootLayout = (FrameLayout) bindings[0];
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
