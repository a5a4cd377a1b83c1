/*
 * Holds a single ShimmerFrameLayout for callers to reach directly; the base class receives the
 * root and fieldCount unchanged.
 */
package app.databinding;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class ShimmerBinding extends androidx.databinding.ViewDataBinding {
    public final ShimmerFrameLayout shimmerLayout;

    protected ShimmerBinding(Object component, View root, int fieldCount, ShimmerFrameLayout shimmerLayout) {
        super(component, root, fieldCount);
        this.shimmerLayout = shimmerLayout;
    }
}
