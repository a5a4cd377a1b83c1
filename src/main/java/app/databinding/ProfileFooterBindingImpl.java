/*
 * Binds a six-view layout onto FormFieldBinding, the type FormScreenBinding uses for its included
 * popup. mapBindings fills six slots, with the root in slot 0 and five views that have ids in
 * slots 1 to 5. The private constructor passes all six up to the parent in the order its
 * constructor expects. The layout binds no data, so the dirty-flag methods only track and clear a
 * pending pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class ProfileFooterBindingImpl extends FormFieldBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        // Uses the same five ids and slots as ProfileFormBindingImpl.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.input_container, 1);
        sViewsWithIds.put(R.id.code_text, 2);
        sViewsWithIds.put(R.id.amount_text, 3);
        sViewsWithIds.put(R.id.input_layout, 4);
        sViewsWithIds.put(R.id.amount_input, 5);
    }

    public ProfileFooterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private ProfileFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // By position: slot 3 (R.id.amount_text), slot 2 (R.id.code_text), slot 5
        // (R.id.amount_input), slot 1 (R.id.input_container), the root RelativeLayout in slot 0,
        // then slot 4 (R.id.input_layout) cast to CustomTextView.
        super(bindingComponent, root, 0
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[2]
                , (CustomEditText) bindings[5]
                , (LinearLayout) bindings[1]
                , (RelativeLayout) bindings[0]
                , (CustomTextView) bindings[4]
                );
        // helpLayout is a field set by the parent constructor; its plain tag is cleared before
        // setRootTag records this binding on the root view.
        this.helpLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1;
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
