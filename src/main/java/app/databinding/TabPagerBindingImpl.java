/*
 * Builds a TabPagerBinding from a view tree. mapBindings fills eight slots: the RelativeLayout
 * root in slot 0 and seven views found by ID in slots 1 to 7. The private constructor casts them
 * into the base fields, clears the root's tag, tags the root with this binding and calls
 * invalidateAll(). The single dirtyFlags value, read and written under the object lock, is the
 * only binding state. A rebind merely resets it, since the layout has no variables or observable
 * fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.selvifen.controlsmodule.CustomTextView;
import com.google.android.material.tabs.TabLayout;

public class TabPagerBindingImpl extends TabPagerBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Seven entries for slots 1 to 7; the eight passed to mapBindings covers them plus the root in
     * slot 0.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131363880, 1);
        viewIntArray.put(2131362261, 2);
        viewIntArray.put(2131364464, 3);
        viewIntArray.put(2131363622, 4);
        viewIntArray.put(2131362004, 5);
        viewIntArray.put(2131364026, 6);
        viewIntArray.put(2131364068, 7);
        viewIdMap = viewIntArray;
    }

    private final RelativeLayout rootLayout;
    private long dirtyFlags;

    public TabPagerBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 8, includes,
                TabPagerBindingImpl.viewIdMap));
    }

    @Override
    protected void executeBindings() {
        // Resets the pending flag under the lock shared with hasPendingBindings() and invalidateAll().
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        // Sets the flag before requestRebind() so a rebind is scheduled with work pending.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private TabPagerBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot 6 is cast to the imported CustomTextView and slot 7 to the fully qualified one.
        // Each cast must match the view class in the layout, or it throws ClassCastException.
        super(component, root, 0, (LinearLayout) bindings[5], (View) bindings[2],
                (RecyclerView) bindings[4], (TabLayout) bindings[1], (CustomTextView) bindings[6],
                (com.pelnora.selfcare.controls.CustomTextView) bindings[7], (ViewPager2) bindings[3]);
        // Nonzero, so the binding reads as pending even before invalidateAll() sets it to 1.
        dirtyFlags = -1;
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        // Called only after the root tag is cleared and before invalidateAll().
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
