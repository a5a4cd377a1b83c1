/*
 * Connects a RelativeLayout-rooted banner screen to typed view fields, with no data expressions.
 * The public constructor has mapBindings walk the view tree into a nine-slot array using the
 * static ID table. The private constructor casts each slot into the superclass fields. The only
 * mutable state is dirtyFlags: invalidateAll sets it to 1, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BannerListBinding extends BannerListBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final RelativeLayout rootLayout;
	/**
	 * Starts with every bit set, so a new binding reports pending work. The constructor then
	 * lowers it to 1 through invalidateAll.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		// Each entry maps a view ID to its index in the bindings array. Index 0 is kept for the
		// root, so these eight entries fill slots 1 to 8.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(2131362468, 1);
		sViewsWithIds.put(2131363826, 2);
		sViewsWithIds.put(2131364120, 3);
		sViewsWithIds.put(2131362634, 4);
		sViewsWithIds.put(2131364471, 5);
		sViewsWithIds.put(2131362563, 6);
		sViewsWithIds.put(2131363608, 7);
		sViewsWithIds.put(2131364206, 8);
	}
	
	public BannerListBinding(DataBindingComponent bindingComponent, View root) {
		// 9 is the root plus the eight table IDs, giving indices 0 to 8 for the private
		// constructor to read.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No expressions are bound, so a binding pass only clears the pending flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any non-zero value counts as pending, including the initial -1.
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x1L;
		}
		// Runs after the lock is released, so scheduling happens without holding this monitor.
		requestRebind();
	}
	
	private BannerListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slots follow the ID table, not the parameter order: the dots view is slot 6 but the
		// second argument, and the title is slot 8 but the sixth.
		super(bindingComponent, root, 0, (com.pelnora.selfcare.controls.DynamicCustomizedBanners) bindings[1],
				(com.pelnora.selfcare.controls.PagerDots) bindings[6],
				(com.pelnora.selfcare.controls.AVLoadingIndicatorView) bindings[4],
				(androidx.recyclerview.widget.RecyclerView) bindings[7],
				(androidx.appcompat.widget.AppCompatImageView) bindings[2],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[8],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[3],
				(com.pelnora.selfcare.controls.BannersViewPager) bindings[5]);
		// Slot 0 is the root view that mapBindings started from.
		this.rootLayout = (android.widget.RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Marks the binding dirty and asks for its first pass.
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
