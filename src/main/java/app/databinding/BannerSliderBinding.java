/*
 * Binds a banner-slider layout to the view fields declared by BannerBinding, and it has no
 * variables or observable data to evaluate. The public constructor has mapBindings walk the
 * inflated tree into a six-slot array. The private constructor casts those slots into the
 * superclass fields and marks the binding dirty. The only state is a dirty flag guarded by the
 * instance lock: invalidateAll sets it and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.dotsindicator.AnimatedDotsIndicator;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

public class BannerSliderBinding extends BannerBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to array slots 1 to 5. Slot 0 is left out, so mapBindings fills it from a
        // view tag instead of an id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.totalVolumeLeftTv, 1);
        sViewsWithIds.put(R.id.planNameTv, 2);
        sViewsWithIds.put(R.id.expiresOnLabelTv, 3);
        sViewsWithIds.put(R.id.viewPager, 4);
        sViewsWithIds.put(R.id.pageIndicatorView, 5);
    }

    /**
     * Starts with every bit set. The constructor's call to invalidateAll replaces it with 1 before
     * any pass runs.
     */
    private long mDirtyFlags = -1L;

    public BannerSliderBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // The length 6 must exceed the highest slot used below (5), or the casts would index past
        // the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes,
                sViewsWithIds));
    }

    private BannerSliderBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // localFieldCount is 0 because nothing observable is bound. Each cast must match the view
        // class in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
                , (AnimatedDotsIndicator) bindings[5]
                , (RelativeLayout) bindings[3]
                , (RelativeLayout) bindings[0]
                , (CustomTextView) bindings[2]
                , (CustomTextView) bindings[1]
                , (AutoScrollViewPager) bindings[4]
        );
        // Clears the tag that mapBindings read from this view. setRootTag then ties the root view
        // to this binding.
        this.rightPanel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set before requestRebind because the scheduled pass skips executeBindings while
            // hasPendingBindings reports nothing.
            mDirtyFlags = 1L;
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
