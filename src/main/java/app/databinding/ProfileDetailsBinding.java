/*
 * Binds the profile-details layout with no variables or expressions. mapBindings fills a 28-slot
 * array from the root and the id table, and the private constructor hands slots 1 to 27 to the
 * twenty-seven superclass fields, one slot each, keeping slot 0, the root, privately. The
 * dirty-flag methods only track whether a scheduled pass has run.
 */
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

import com.selvifen.controlsmodule.CustomTextView;
import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileDetailsBinding extends ProfileCardBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131364157, 1);
        viewsWithIds.put(2131362054, 2);
        viewsWithIds.put(2131362055, 3);
        viewsWithIds.put(2131362744, 4);
        viewsWithIds.put(2131364133, 5);
        viewsWithIds.put(2131364089, 6);
        viewsWithIds.put(2131362192, 7);
        viewsWithIds.put(2131363994, 8);
        viewsWithIds.put(2131362884, 9);
        viewsWithIds.put(2131362762, 10);
        viewsWithIds.put(2131364090, 11);
        viewsWithIds.put(2131362780, 12);
        viewsWithIds.put(2131363025, 13);
        viewsWithIds.put(2131362764, 14);
        viewsWithIds.put(2131364092, 15);
        viewsWithIds.put(2131362287, 16);
        viewsWithIds.put(2131362218, 17);
        viewsWithIds.put(2131362219, 18);
        viewsWithIds.put(2131364153, 19);
        viewsWithIds.put(2131364154, 20);
        viewsWithIds.put(2131363913, 21);
        viewsWithIds.put(2131362107, 22);
        viewsWithIds.put(2131362970, 23);
        viewsWithIds.put(2131363036, 24);
        viewsWithIds.put(2131362956, 25);
        viewsWithIds.put(2131361995, 26);
        viewsWithIds.put(2131361996, 27);
    }


    /**
     * Slot 0 root; none of the superclass fields holds it.
     */
    private final ConstraintLayout rootLayout;
    /**
     * -1 keeps hasPendingBindings true from construction until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public ProfileDetailsBinding(DataBindingComponent bindingComponent, View root) {
        // 28 slots: the root at 0 plus the 27 ids at 1 to 27.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing bound, a pass only resets the flag.
            this.dirtyFlags = 0;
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
            // Set under the lock before requestRebind, so the scheduled pass sees work pending.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ProfileDetailsBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // Each id slot from 1 to 27 is used exactly once, in the superclass parameter order: for
        // example, dateText takes slot 26, nameText slot 27, the list slot 21 and label8 slot 1. A
        // slot whose view type does not match its cast throws ClassCastException.
        super(bindingComponent, root, 0, (CustomTextView) bindings[26], (CustomTextView) bindings[27],
                (CardView) bindings[2], (CardView) bindings[3], (ConstraintLayout) bindings[22],
                (CardView) bindings[7], (CustomTextView) bindings[17], (CustomTextView) bindings[18],
                (LinearLayout) bindings[16], (ImageView) bindings[4], (CircleImageView) bindings[10],
                (CircleImageView) bindings[14], (ImageView) bindings[12], (LinearLayout) bindings[9],
                (LinearLayout) bindings[25], (LinearLayout) bindings[23], (LinearLayout) bindings[13],
                (LinearLayout) bindings[24], (RecyclerView) bindings[21], (CustomTextView) bindings[8],
                (CustomTextView) bindings[6], (CustomTextView) bindings[11], (CustomTextView) bindings[15],
                (CustomTextView) bindings[5], (CustomTextView) bindings[19], (CustomTextView) bindings[20],
                (CustomTextView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's mapping tag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Flags and schedules the first pass.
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
