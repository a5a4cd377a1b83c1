/*
 * Builds the banner screen binding from an inflated view tree. The public constructor asks
 * ViewDataBinding.mapBindings to walk the tree into a six-slot array, using sViewsWithIds to place
 * each view that has an id. The private constructor then casts those slots into the parent's
 * fields. The layout binds no data, so the dirty-flag methods only track whether a pass is
 * pending, and a pass only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDots;

public class BannerScreenBindingImpl extends BannerScreenBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root view, so
     * the ids use slots 1 to 5.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set. The constructor's call to invalidateAll replaces it with 0x1, and
     * executeBindings resets it to 0. Whether it is nonzero is all hasPendingBindings looks at.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout root;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.subtitle_text_11, 1);
        sViewsWithIds.put(R.id.title_text_18, 2);
        sViewsWithIds.put(R.id.bannersView, 3);
        sViewsWithIds.put(R.id.pagerDots, 4);
        sViewsWithIds.put(R.id.bannersPager, 5);
    }

    public BannerScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6,
                sIncludes, sViewsWithIds));
    }
    private BannerScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are in the parent's parameter order, so index 4 goes to pagerDots and index 5
        // to bannersPager.
        super(bindingComponent, root, 0
                , (CustomBanners) bindings[3]
                , (PagerDots) bindings[4]
                , (CustomTextView) bindings[2]
                , (CustomTextView) bindings[1]
                , (BannersViewPager) bindings[5]
                );
        // The field root is the RelativeLayout from slot 0, while setRootTag below gets the
        // constructor's View parameter of the same name. mapBindings puts the root view in slot 0,
        // so both name the same view.
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        // Stores this binding on the root view so the data binding library can find the binding
        // from the view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass, so hasPendingBindings returns true
        // until executeBindings runs.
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
        // Asks the library to schedule executeBindings; the flag is set first, under the lock, so
        // it is already nonzero when the pass is scheduled.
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
