/*
 * Connects a LinearLayout-rooted shimmer placeholder layout to its views through
 * ShimmerListBindingBase. The public constructor maps seven slots. The private constructor passes
 * all of them up, including the root at slot 0, so this class keeps no root field of its own.
 * dirtyFlags, locked on this object, is set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ShimmerLayoutBinding extends ShimmerListBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	/**
	 * Starts as all ones, so the binding is pending until its first pass.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Six view IDs fill slots 1 to 6, with slot 0 for the root.
		sViewsWithIds.put(2131363701, 1);
		sViewsWithIds.put(2131362660, 2);
		sViewsWithIds.put(2131363935, 3);
		sViewsWithIds.put(2131364059, 4);
		sViewsWithIds.put(2131364091, 5);
		sViewsWithIds.put(2131363929, 6);
	}
	
	public ShimmerLayoutBinding(DataBindingComponent bindingComponent, View root) {
		// 7 slots: root plus six views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Nothing is bound, so the pass only clears the flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Non-zero means a pass is pending.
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
		// Requested after the lock is released.
		requestRebind();
	}
	
	private ShimmerLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 0, the root LinearLayout, is passed as the second argument. Slot 2 goes first, the
		// shimmer frame is slot 1, and the texts are slots 6, 3, 4 and 5.
		super(bindingComponent, root, 0, (androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
				(android.widget.LinearLayout) bindings[0], (com.facebook.shimmer.ShimmerFrameLayout) bindings[1],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[6], (com.pelnora.selfcare.controls.CustomTextView) bindings[3],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[4], (com.pelnora.selfcare.controls.CustomTextView) bindings[5]);
		// rootLayout is inherited, because this class declares no such field.
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Sets the flag to 1 and schedules the first pass.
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
