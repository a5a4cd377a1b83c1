/*
 * Connects a LinearLayout-rooted row of three text views through TripleTextBindingBase2. The
 * public constructor maps four slots using the ID table. The private constructor passes slots 1 to
 * 3 up in the superclass parameter order and keeps slot 0 as the root. dirtyFlags, locked on this
 * object, is set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TextRowBinding extends TripleTextBindingBase2 {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final LinearLayout container;
	/**
	 * Initially all ones, so hasPendingBindings is true until a pass runs.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Three IDs map to slots 1 to 3. Slot 0 is the root.
		sViewsWithIds.put(2131364059, 1);
		sViewsWithIds.put(2131363935, 2);
		sViewsWithIds.put(2131364098, 3);
	}
	
	public TextRowBinding(DataBindingComponent bindingComponent, View root) {
		// 4 slots: root plus three texts.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// With nothing bound, a pass only zeroes the flag.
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
		// Called outside the monitor.
		requestRebind();
	}
	
	private TextRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The arguments are slots 2, 1 and 3 in that order. The superclass's first parameter takes
		// the second mapped text.
		super(bindingComponent, root, 0, (com.pelnora.selfcare.controls.CustomTextView) bindings[2],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[1],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[3]);
		// Slot 0, the root LinearLayout, is held only in this class.
		this.container = (android.widget.LinearLayout) bindings[0];
		this.container.setTag(null);
		setRootTag(root);
		// Sets the flag to 1 and requests the first pass.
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
