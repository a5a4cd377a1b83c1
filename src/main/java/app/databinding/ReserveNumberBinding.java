/*
 * Concrete NumberEntryBinding that maps its layout into 22 slots, three of which hold bindings of
 * included layouts. It forwards the views and the includes to the superclass by position, and
 * keeps the root and the two parent views of the later includes as private fields. All three
 * includes are registered as contained, so their rebinds flow through this binding.
 * executeBindings, hasPendingBindings and invalidateAll each handle their own flag and then cover
 * all three includes. The layout declares no variables, so the only binding work is done in the
 * includes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class ReserveNumberBinding extends NumberEntryBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;

    private final ConstraintLayout rootLayout;
    private final ConstraintLayout panelItemLayout;
    private final LinearLayout optionsViewLayout;
    private long dirtyFlags;

    public ReserveNumberBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 22, includedLayouts, viewsWithIds));
    }

    static {
        // -- Includes
        includedLayouts = new ViewDataBinding.IncludedLayouts(22);
        // Each include names its parent view's slot and the slot its binding lands in. The top-bar
        // include sits under slot 0 and lands in slot 4, passed on as iconItemBinding. The
        // payment_panel_item include sits under slot 1 and lands in slot 5, as topBarBinding. The
        // options view sits under slot 2 and lands in slot 6, as panelBinding.
        includedLayouts.setIncludes(0, new String[]{"top_bar_reserve_number"}, new int[]{4},
                new int[]{R.layout.top_bar_reserve_number});
        includedLayouts.setIncludes(1, new String[]{"payment_panel_item"}, new int[]{5},
                new int[]{R.layout.payment_panel_item});
        includedLayouts.setIncludes(2, new String[]{"payment_options_view"}, new int[]{6},
                new int[]{R.layout.payment_options_view});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363703, 3);
        viewsWithIds.put(2131363345, 7);
        viewsWithIds.put(2131362754, 8);
        viewsWithIds.put(2131363192, 9);
        viewsWithIds.put(2131363573, 10);
        viewsWithIds.put(2131362755, 11);
        viewsWithIds.put(2131361799, 12);
        viewsWithIds.put(2131362264, 13);
        viewsWithIds.put(2131362965, 14);
        viewsWithIds.put(2131364048, 15);
        viewsWithIds.put(2131361877, 16);
        viewsWithIds.put(2131361879, 17);
        viewsWithIds.put(2131363594, 18);
        viewsWithIds.put(2131364459, 19);
        viewsWithIds.put(2131362839, 20);
        viewsWithIds.put(2131364051, 21);
    }

    private ReserveNumberBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 3, (CustomEditText) data[12], (LinearLayout) data[16],
                (FormBinding) data[5], (CustomTextView) data[17], (View) data[13],
                (ImageView) data[8], (ImageView) data[11], (ImageView) data[20],
                (LinearLayout) data[14], (CustomTextView) data[9], (ConstraintLayout) data[7],
                (ListBinding) data[6], (RelativeLayout) data[10], (RelativeLayout) data[18],
                (View) data[3], (ImageRowBinding) data[4], (CustomTextView) data[15],
                (CustomTextView) data[21], (CustomEditText) data[19]);
        this.dirtyFlags = -1L;
        // Registered before invalidateAll, as the other two includes are below, so child
        // invalidations are routed to this binding.
        setContainedBinding(this.topBarBinding);
        this.rootLayout = (ConstraintLayout) data[0];
        this.rootLayout.setTag(null);
        // Slots 1 and 2 host the second and third includes and are not passed to the superclass,
        // so they are kept and their tags cleared here.
        this.panelItemLayout = (ConstraintLayout) data[1];
        this.panelItemLayout.setTag(null);
        this.optionsViewLayout = (LinearLayout) data[2];
        this.optionsViewLayout.setTag(null);
        setContainedBinding(this.panelBinding);
        setContainedBinding(this.iconItemBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0;
        }
        // One pass of this binding also executes every include, so callers never need to run the
        // includes separately.
        ViewDataBinding.executeBindingsOn(this.iconItemBinding);
        ViewDataBinding.executeBindingsOn(this.topBarBinding);
        ViewDataBinding.executeBindingsOn(this.panelBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        // Short-circuits: a later include is asked only when none before it reports pending work.
        return iconItemBinding.hasPendingBindings()
                || topBarBinding.hasPendingBindings()
                || panelBinding.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 sits just above the three low bits that line up with the count 3 passed to the
            // superclass. For hasPendingBindings only its being nonzero matters.
            dirtyFlags = 0x8;
        }
        iconItemBinding.invalidateAll();
        topBarBinding.invalidateAll();
        panelBinding.invalidateAll();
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
