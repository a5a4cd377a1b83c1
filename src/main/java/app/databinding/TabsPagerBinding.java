/*
 * Concrete RefreshTabsBinding for a constraint-layout root holding a divider, a TabLayout, a
 * custom swipe-to-refresh view, a ViewPager2 and a title. The public constructor maps six slots.
 * The private one passes slots 1 to 5 to the superclass and keeps slot 0, the root, privately.
 * With no variables or observed fields, executeBindings only clears the dirty flag, and
 * invalidateAll sets it to 0x1 and requests a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTextView;

public class TabsPagerBinding extends RefreshTabsBinding {


    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Gives the slots 1 to 5 by view id. The constructor reads them in the order 1, 3, 2, 5, 4 to
     * match the superclass parameters.
     */
    private static final SparseIntArray viewsWithIds;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    public TabsPagerBinding(DataBindingComponent componentBinding, View root) {
        this(componentBinding, root, ViewDataBinding.mapBindings(componentBinding, root, 6, includedLayouts, viewsWithIds));
    }

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131363705, 1);
        viewsWithIds.put(2131363878, 2);
        viewsWithIds.put(2131363795, 3);
        viewsWithIds.put(2131364465, 4);
        viewsWithIds.put(2131364068, 5);
    }

    private TabsPagerBinding(DataBindingComponent componentBinding, View root, Object[] data) {
        super(componentBinding, root, 0, (View) data[1], (CustomSwipeToRefresh) data[3],
                (TabLayout) data[2], (CustomTextView) data[5], (ViewPager2) data[4]);
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) data[0];
        // The root's plain tag is cleared, then setRootTag attaches this binding to the root so
        // that DataBindingUtil.getBinding on the root finds it.
        this.rootLayout.setTag(null);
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
