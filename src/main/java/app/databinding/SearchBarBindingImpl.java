/*
 * Concrete search bar binding. Eight ids map to slots 1 to 8, and mapBindings fills a nine-entry
 * array. The constructor casts slots into the parent's fields and keeps the LinearLayout root from
 * slot 0 privately. There are no variables, so the only state is a dirty flag guarded by the
 * object's monitor, set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class SearchBarBindingImpl extends SearchBarBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.img_left, 1);
        sViewsWithIds.put(R.id.input, 2);
        sViewsWithIds.put(R.id.img_right, 3);
        sViewsWithIds.put(R.id.divider_top, 4);
        sViewsWithIds.put(R.id.txt_subtitle, 5);
        sViewsWithIds.put(R.id.divider_left, 6);
        sViewsWithIds.put(R.id.txt_title, 7);
        sViewsWithIds.put(R.id.divider_bottom, 8);
    }

    private final LinearLayout mainLayout;
    /**
     * Nonzero from the start, so a fresh binding reports pending work until executeBindings runs.
     */
    private long dirtyFlags = -1L;

    public SearchBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count is 9: the root slot plus slots 1 to 8.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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
        // requestRebind schedules a pass that here only clears the flag.
        requestRebind();
    }

    private SearchBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Parent order differs from slot order. The input reads slot 2, the two images slots 1 and
        // 3, and the container slot 6. The texts take slots 7 then 5, so titleText gets slot 7,
        // and the dividers take slots 4 then 8.
        super(bindingComponent, root, 0,
                (CustomEditText) objects[2],
                (android.widget.ImageView) objects[1],
                (android.widget.ImageView) objects[3],
                (android.widget.LinearLayout) objects[6],
                (CustomTextView) objects[7],
                (CustomTextView) objects[5],
                (View) objects[4],
                (View) objects[8]);
        // Slot 0 must be a LinearLayout, or this cast throws.
        this.mainLayout = (LinearLayout) objects[0];
        this.mainLayout.setTag(null);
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
