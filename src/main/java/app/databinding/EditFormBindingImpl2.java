/*
 * Connects the form layout's views to EditFormBinding3. A static table maps eight view ids to
 * slots 1 to 8, and mapBindings fills a nine-slot array whose slot 0 is the root RelativeLayout.
 * The private constructor casts each slot into the parent's fields. Construction ends by
 * registering this binding on the root and calling invalidateAll. With no variables or observed
 * fields, a binding pass only resets mDirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;

public class EditFormBindingImpl2 extends EditFormBinding3  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // For example, R.id.edt_profile_input maps to slot 4, which the private constructor casts
        // to CustomEditText and stores as inputField.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.header_icon, 2);
        sViewsWithIds.put(R.id.cardView, 3);
        sViewsWithIds.put(R.id.edt_profile_input, 4);
        sViewsWithIds.put(R.id.img_clear_search, 5);
        sViewsWithIds.put(R.id.btn_row, 6);
        sViewsWithIds.put(R.id.save_btn, 7);
        sViewsWithIds.put(R.id.cancel_btn, 8);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public EditFormBindingImpl2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root at 0 and slots 1 to 8 from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private EditFormBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow EditFormBinding3's parameter order. labelText takes slot 8
        // (R.id.cancel_btn), errorText takes slot 7 (R.id.save_btn), and formLayout takes slot 1
        // (R.id.toolbar).
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (CardView) bindings[3]
            , (CustomEditText) bindings[4]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[8]
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root comes from slot 0, and its tag is cleared after mapping.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes last so the rebind it schedules sees every field assigned.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until executeBindings first runs, since the flags start
            // as all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the single mapped bit. Any nonzero value counts as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so the pass only clears the flags under the lock.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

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
