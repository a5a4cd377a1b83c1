/*
 * Connects a RelativeLayout-rooted form with two edit fields, an icon, a container and three text
 * views to typed fields. mapBindings fills eight slots from the static ID table. The private
 * constructor reorders them into the superclass parameters and keeps slot 0 as the root.
 * dirtyFlags, locked on this object, records whether a pass is owed: invalidateAll sets it and
 * executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class InputFormBinding extends InputFormBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final RelativeLayout rootLayout;
	/**
	 * Initial all-ones value marks the binding pending until invalidateAll sets 1 and a pass
	 * clears it.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Seven view IDs to slots 1 to 7, leaving slot 0 for the root.
		sViewsWithIds.put(2131363905, 1);
		sViewsWithIds.put(2131364060, 2);
		sViewsWithIds.put(2131362352, 3);
		sViewsWithIds.put(2131364077, 4);
		sViewsWithIds.put(2131362356, 5);
		sViewsWithIds.put(2131364165, 6);
		sViewsWithIds.put(2131362798, 7);
	}
	
	public InputFormBinding(DataBindingComponent bindingComponent, View root) {
		// 8 is the root plus seven IDs.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// With nothing bound, a pass only clears the flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any non-zero value is reported as pending.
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
		// Scheduling happens outside the monitor.
		requestRebind();
	}
	
	private InputFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Arguments are in parameter order. The first input is slot 3, the second input slot 5,
		// the icon slot 7 and the container slot 1.
		super(bindingComponent, root, 0, (com.pelnora.selfcare.controls.CustomEditText) bindings[3],
				(com.pelnora.selfcare.controls.CustomEditText) bindings[5],
				(android.widget.ImageView) bindings[7], (android.widget.LinearLayout) bindings[1],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[2],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[4],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[6]);
		// Slot 0 is the root and is kept here, not in the superclass.
		this.rootLayout = (android.widget.RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Triggers the first pass after all fields are set.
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
