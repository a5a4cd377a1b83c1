/*
 * Connects a LinearLayout-rooted layout holding one text view to SingleTextBindingBase. It maps
 * two slots and passes both up, the root as container and slot 1 as title. dirtyFlags, guarded by
 * this object's monitor, tracks pending work between invalidateAll and executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SingleTextBinding extends SingleTextBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	/**
	 * All ones until the constructor's invalidateAll sets 1.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// The single text view ID maps to slot 1.
		sViewsWithIds.put(2131363316, 1);
	}
	
	public SingleTextBinding(DataBindingComponent bindingComponent, View root) {
		// 2 slots: the root at 0 and the text at 1.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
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
		requestRebind();
	}
	
	private SingleTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 0 is the root and becomes the superclass container field.
		super(bindingComponent, root, 0, (android.widget.LinearLayout) bindings[0],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[1]);
		// container is the root view, so this clears the root's tag before setRootTag attaches
		// this binding to it.
		this.container.setTag(null);
		setRootTag(root);
		// Schedules the first pass after both fields are set.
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
