/*
 * Connects a ConstraintLayout-rooted card to its single image view. The public constructor maps
 * two slots, the root and one ID. The private constructor passes slot 1 up as the image and keeps
 * slot 0 as the root. dirtyFlags, guarded by this object's monitor, is the only mutable state: it
 * is set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ImageCardBinding extends ImageCardBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final ConstraintLayout rootLayout;
	/**
	 * All bits set at first, so hasPendingBindings is true before any pass. The constructor's
	 * invalidateAll then sets it to 1.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The one view ID maps to slot 1.
		sViewsWithIds.put(2131363346, 1);
	}
	
	public ImageCardBinding(DataBindingComponent bindingComponent, View root) {
		// 2 slots: the root at index 0 and the image at index 1.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No expressions exist, so a pass just clears the flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Non-zero, whether -1 or 1, means a pass is pending.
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
	
	private ImageCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The image is slot 1, the only slot besides the root.
		super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[1]);
		// Slot 0 is the root ConstraintLayout that mapBindings was given.
		this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Schedules the first pass once both slots are assigned.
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
