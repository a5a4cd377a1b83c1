/*
 * Concrete binding for the pop-up form. mapBindings places the inflated views in a 6-slot array,
 * and the private constructor casts slots 1 to 5 into the form fields. Slot 0, the root
 * LinearLayout, is kept privately as rootLayout. The dirty flags only track one pending empty
 * rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class EditFormBindingImpl extends EditFormBinding2  {

    @Nullable
    private static final IncludedLayouts includedLayouts;

    /**
     * Each value is the slot that mapBindings fills with the view of that id. Slot 0 is left for
     * the root.
     */
    @Nullable
    private static final SparseIntArray viewIdIndex;
    static {
        includedLayouts = null;
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(2131362798, 1);
        viewIdIndex.put(2131363868, 2);
        viewIdIndex.put(2131361810, 3);
        viewIdIndex.put(2131363413, 4);
        viewIdIndex.put(2131362034, 5);
    }

    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Nonzero means a pass is pending. -1L makes a new binding pending even before the
     * constructor's invalidateAll sets the value to 1L.
     */
    private long dirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public EditFormBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdIndex));
    }
    private EditFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes closeIcon and slot 3 becomes titleText. If a slot holds a view of a
        // different type than its cast, construction fails here with ClassCastException.
        super(bindingComponent, root,
                        0,

                        (CustomTextView) bindings[3],
                        (CustomTextView) bindings[5],
                        (ImageView) bindings[1],
                        (CustomEditText) bindings[4],
                        (CustomTextView) bindings[2]);

        this.rootLayout = (LinearLayout) bindings[0];
        // Drops the root tag that mapBindings has already consumed, then setRootTag links this
        // binding to root.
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
