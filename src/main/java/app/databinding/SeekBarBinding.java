/*
 * Concrete ActivityBaseBinding for a layout whose root is a NestedScrollView. The public
 * constructor maps the layout into seventeen slots. The private one casts each slot to its view
 * type and hands the views to the superclass by position. No variables are declared and no fields
 * are observed, so executeBindings only clears the dirty flag. invalidateAll marks the binding
 * pending and requests a rebind, which the constructor does once at its end.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.seekbar.CustomSeekBarView;

public class SeekBarBinding extends ActivityBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Pairs each view id with its slot in the mapped array; slot 0, the root scroll view, has no
     * entry.
     */
    private static final SparseIntArray viewsWithIds;

    private long dirtyFlags;

    public SeekBarBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 17, includedLayouts, viewsWithIds));
    }

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131362113, 1);
        viewsWithIds.put(2131362986, 2);
        viewsWithIds.put(2131362754, 3);
        viewsWithIds.put(2131364079, 4);
        viewsWithIds.put(2131364155, 5);
        viewsWithIds.put(2131363961, 6);
        viewsWithIds.put(2131361955, 7);
        viewsWithIds.put(2131364100, 8);
        viewsWithIds.put(2131363980, 9);
        viewsWithIds.put(2131363186, 10);
        viewsWithIds.put(2131364413, 11);
        viewsWithIds.put(2131363312, 12);
        viewsWithIds.put(2131364414, 13);
        viewsWithIds.put(2131361886, 14);
        viewsWithIds.put(2131364415, 15);
        viewsWithIds.put(2131363489, 16);
    }

    private SeekBarBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        // Slot order differs from parameter order: for example, the first seek bar comes from slot
        // 14 and the scroll view from slot 0. A slot cast to the wrong type fails with
        // ClassCastException at construction.
        super(componentBinding, root, 0, (CustomSeekBarView) data[14], (Barrier) data[7],
                (ConstraintLayout) data[1], (ImageView) data[3], (LinearLayout) data[2],
                (CustomSeekBarView) data[10], (NestedScrollView) data[0], (CustomSeekBarView) data[12],
                (RecyclerView) data[16], (CustomTextView) data[6], (CustomTextView) data[9],
                (CustomTextView) data[4], (CustomTextView) data[8], (CustomTextView) data[5],
                (View) data[11], (View) data[13], (View) data[15]);
        this.dirtyFlags = -1L;
        // Only the root has its tag cleared here; the other views were matched by id.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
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
            dirtyFlags = 0x1;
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
