/*
 * Connects a LinearLayout-rooted pair of text views to TwoTextBindingBase. The public constructor
 * maps three slots. The private constructor passes slots 1 and 2 up and keeps slot 0 as the root.
 * dirtyFlags, guarded by this object's monitor, marks pending work: invalidateAll sets it and
 * executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TwoTextBinding extends TwoTextBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final LinearLayout container;
	/**
	 * Starts as all ones, then the constructor's invalidateAll sets it to 1.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Two IDs map to slots 1 and 2. Slot 0 is the root.
		sViewsWithIds.put(2131363947, 1);
		sViewsWithIds.put(2131363948, 2);
	}
	
	public TwoTextBinding(DataBindingComponent bindingComponent, View root) {
		// 3 slots: root plus two texts.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No bound expressions, so a pass only clears the flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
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
	
	private TwoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 1 becomes primaryText and slot 2 becomes secondaryText.
		super(bindingComponent, root, 0, (com.pelnora.selfcare.controls.CustomTextView) bindings[1],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[2]);
		// The root LinearLayout is slot 0 and stays private here.
		this.container = (android.widget.LinearLayout) bindings[0];
		this.container.setTag(null);
		setRootTag(root);
		// Schedules the first pass once all fields are assigned.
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
