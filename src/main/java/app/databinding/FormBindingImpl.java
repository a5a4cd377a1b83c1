/*
 * Concrete binding for the payment panel layout. It maps fourteen view ids to array slots, lets
 * mapBindings collect the views into a 15-entry array, and casts chosen slots into the parent's
 * fields. The layout has no variables or observable fields, so binding reduces to a dirty flag.
 * Construction calls invalidateAll, which marks the binding dirty and requests a rebind, and
 * executeBindings just clears the flag. The flag is read and written under the object's monitor,
 * so a 64-bit value is never seen half-written across threads.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class FormBindingImpl extends FormBinding {

    /**
     * With no included layouts, mapBindings has no nested bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Fourteen ids fill slots 1 to 14, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.id_339, 1);
        sViewsWithIds.put(R.id.title_text_12, 2);
        sViewsWithIds.put(R.id.img_icon2, 3);
        sViewsWithIds.put(R.id.layout_input, 4);
        sViewsWithIds.put(R.id.et_input, 5);
        sViewsWithIds.put(R.id.et_input_amount, 6);
        sViewsWithIds.put(R.id.img_arrow, 7);
        sViewsWithIds.put(R.id.line_view, 8);
        sViewsWithIds.put(R.id.txt_detail, 9);
        sViewsWithIds.put(R.id.txt_detail2, 10);
        sViewsWithIds.put(R.id.txt_detail3, 11);
        sViewsWithIds.put(R.id.txt_keypad_next, 12);
        sViewsWithIds.put(R.id.txt_label, 13);
        sViewsWithIds.put(R.id.txt_label2, 14);
    }

    /**
     * Starts at -1, so hasPendingBindings reports true even before invalidateAll has run. Any
     * nonzero value means pending.
     */
    private long dirtyFlags = -1L;

    public FormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count must be one more than the highest slot in sViewsWithIds: 14 + 1 = 15.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all the work, because no expressions are evaluated. Afterwards
            // hasPendingBindings returns false until invalidateAll runs again.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flag is checked, since there are no child bindings to ask.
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
            // The flag is written before requestRebind, so the scheduled pass finds the binding
            // dirty.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private FormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // The cast order differs from the map order. For example, inputField reads slot 5 and
        // buttonRow reads the root at slot 0. Keep each index paired with its type.
        super(bindingComponent, root, 0,
                (CustomEditText) objects[5],
                (CustomTextView) objects[10],
                (CustomTextView) objects[4],
                (CustomTextView) objects[6],
                (View) objects[14],
                (AppCompatImageView) objects[1],
                (AppCompatImageView) objects[3],
                (ConstraintLayout) objects[8],
                (CustomTextView) objects[2],
                (CustomTextView) objects[13],
                (CustomTextView) objects[12],
                (CustomTextView) objects[11],
                (CustomTextView) objects[9],
                (LinearLayout) objects[0],
                (AppCompatImageView) objects[7]);
        // buttonRow is slot 0, the root. Its tag is cleared before setRootTag stores this binding
        // on the root view, so the binding can later be looked up from that view.
        this.buttonRow.setTag(null);
        setRootTag(root);
        // Marks the new binding dirty and schedules its first pass.
        invalidateAll();
    }

    /**
     * Returns false for every id, which tells the caller that no variable was accepted.
     */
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
