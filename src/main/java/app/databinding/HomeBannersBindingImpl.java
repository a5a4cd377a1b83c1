/*
 * Builds the binding for a layout by mapping its view tree into a 23-slot array, then passing each
 * slot, cast to its view type, to the superclass fields. Two slots hold bindings of included
 * layouts, and this class keeps them in step with itself. It marks and checks pending work and
 * executes bindings for itself and then forwards each of these to both includes. The layout has no
 * variables or observable fields, so executing only clears the dirty flag and runs the includes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.PagerDots;

public class HomeBannersBindingImpl extends HomeBannersBinding  {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray idToIndex;

    // included layouts and view ids mapped to their index in the bindings array
    static {
        // Size 23 covers indices 0–22: 0–2 are tagged views, 3 and 4 the included bindings, and
        // 5–22 the views listed in idToIndex.
        includes = new ViewDataBinding.IncludedLayouts(23);
        // The view at index 1 hosts this include; its binding lands at index 4, which the
        // constructor casts to HistoryListBinding and stores as referralInclude.
        includes.setIncludes(1, new String[] {"referal_how_it_works"}, new int[] {4}, new int[] {R.layout.referal_how_it_works});
        // Likewise the view at index 2 (shareContainer) hosts the include whose binding goes to
        // index 3, stored as shareInclude.
        includes.setIncludes(2, new String[] {"layout_share_apps"}, new int[] {3}, new int[] {R.layout.layout_share_apps});
        idToIndex = new SparseIntArray();
        idToIndex.put(2131362468, 5);
        idToIndex.put(2131363826, 6);
        idToIndex.put(2131364120, 7);
        idToIndex.put(2131362634, 8);
        idToIndex.put(2131364471, 9);
        idToIndex.put(2131362563, 10);
        idToIndex.put(2131362677, 11);
        idToIndex.put(2131364005, 12);
        idToIndex.put(2131364140, 13);
        idToIndex.put(2131362876, 14);
        idToIndex.put(2131362717, 15);
        idToIndex.put(2131364056, 16);
        idToIndex.put(2131364116, 17);
        idToIndex.put(2131362703, 18);
        idToIndex.put(2131362790, 19);
        idToIndex.put(2131362869, 20);
        idToIndex.put(2131362711, 21);
        idToIndex.put(2131364151, 22);
    }

    public HomeBannersBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root once and fills the array, so the size 23 here must cover every
        // index used by includes, idToIndex and the casts below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, includes, idToIndex));
    }
    private HomeBannersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as localFieldCount. Each cast assumes the layout puts that type at that index;
        // if a layout change moves a view, construction fails with ClassCastException.
        super(bindingComponent, root, 2
                , (DynamicCustomizedBanners) bindings[5]
                , (PagerDots) bindings[10]
                , (AVLoadingIndicatorView) bindings[8]
                , (ImageView) bindings[11]
                , (ImageView) bindings[18]
                , (ImageView) bindings[21]
                , (ImageView) bindings[15]
                , (ImageView) bindings[19]
                , (RelativeLayout) bindings[20]
                , (HistoryListBinding) bindings[4]
                , (ConstraintLayout) bindings[14]
                , (MenuGridBinding2) bindings[3]
                , (NestedScrollView) bindings[0]
                , (AppCompatImageView) bindings[6]
                , (RelativeLayout) bindings[2]
                , (CustomTextView) bindings[12]
                , (CustomTextView) bindings[16]
                , (CustomTextView) bindings[17]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[13]
                , (CustomTextView) bindings[22]
                , (BannersViewPager) bindings[9]
        );
        // Done after super() because the include fields are only assigned there; this ties both
        // included bindings to this one.
        this.setContainedBinding(this.referralInclude);
        this.setContainedBinding(this.shareInclude);
        // The superclass has no field for index 1, so it is kept here privately.
        this.referralContainer = (RelativeLayout) bindings[1];
        // The three tagged views at indices 0–2 have their binding tags cleared once they are
        // mapped.
        this.referralContainer.setTag(null);
        this.scrollView.setTag(null);
        this.shareContainer.setTag(null);
        setRootTag(root);
        // Runs after the field initializer, so dirtyFlags ends at 0x4. It also invalidates both
        // includes, which must already be assigned or the calls would throw NullPointerException.
        invalidateAll();
    }

    /**
     * The all-ones initializer runs after super() returns and is replaced by invalidateAll at the
     * end of the constructor; any nonzero value means work is pending.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    private final RelativeLayout referralContainer;

    @Override
    protected void executeBindings() {
        // Reads and writes of dirtyFlags happen only under this object's lock, so a flag set by a
        // concurrent invalidateAll is not lost.
        synchronized(this) {
            dirtyFlags = 0L;
        }
        // The includes run after the flags are cleared, so each pass of this binding also
        // refreshes both included layouts.
        executeBindingsOn(shareInclude);
        executeBindingsOn(referralInclude);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // This binding's own flags are checked first. An include with pending work makes this
        // binding report pending even when its own flags are zero.
        if (shareInclude.hasPendingBindings()) {
            return true;
        }
        if (referralInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // With no variables, one nonzero bit is enough to mark work as pending.
            dirtyFlags = 0x4L;
        }
        // Keeps each include's hasPendingBindings true until this binding's next pass executes it.
        shareInclude.invalidateAll();
        referralInclude.invalidateAll();
        requestRebind();
    }

    /**
     * Returning false tells the caller that no variable id is accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    /**
     * Returning false means no field change ever requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
