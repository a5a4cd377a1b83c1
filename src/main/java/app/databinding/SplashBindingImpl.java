package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBannersForSplash;
import com.pelnora.selfcare.controls.PagerDots;

/**
 * Slot numbers in viewIdMap index the bindings array read by the private constructor; slot 0 is
 * the root.
 */
public class SplashBindingImpl extends SplashBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        // Each entry maps a view id to a bindings slot; slots 1 to 10 plus the root give the count
        // of 11 passed to u.
        viewIntArray.put(2131362468, 1);
        viewIntArray.put(2131363826, 2);
        viewIntArray.put(2131362634, 3);
        viewIntArray.put(2131364471, 4);
        viewIntArray.put(2131362563, 5);
        viewIntArray.put(2131362599, 6);
        viewIntArray.put(2131362600, 7);
        viewIntArray.put(2131363051, 8);
        viewIntArray.put(2131364131, 9);
        viewIntArray.put(2131363968, 10);
        viewIdMap = viewIntArray;
    }

    /**
     * Nonzero means a rebind is pending; hasPendingBindings() reports exactly that.
     */
    private long dirtyFlags;

    public SplashBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        // The count 11 must be one more than the highest slot in viewIdMap, or a slot has no room
        // in the array.
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 11, includes, SplashBindingImpl.viewIdMap));
    }

    @Override
    protected void executeBindings() {
        // Clears pending work; guarded by the same lock that invalidateAll() and hasPendingBindings() use.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the read is locked; the answer can be stale once the lock is released.
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        // Marks the binding dirty before requestRebind() so a requested rebind finds work to do.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Casts must match the view type at each slot, e.g. slot 0 is the FrameLayout root and slot 10
     * the title text.
     */
    private SplashBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0, (DynamicCustomizedBannersForSplash) bindings[1],
                (FrameLayout) bindings[0], (PagerDots) bindings[5], (LottieAnimationView) bindings[6],
                (LottieAnimationView) bindings[7], (AVLoadingIndicatorView) bindings[3], (LinearLayout) bindings[8], (AppCompatImageView) bindings[2],
                (CustomTextView) bindings[10], (CustomTextView) bindings[9], (BannersViewPager) bindings[4]);
        // All bits set so the first pass treats every value as changed.
        dirtyFlags = -1;
        // Clears the root's tag after binding.
        frameLayout.setTag(null);
        // Attaches this binding to the root view; done before invalidateAll() so the rebind has a root to work
        // on.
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
