/*
 * Connects a ScrollView-rooted card layout to seven views through the CardIconBindingBase
 * superclass. The public constructor maps eight slots using the static ID table. The private
 * constructor casts slots 1 to 7 into the superclass parameter order and keeps slot 0 as the
 * scroll root. dirtyFlags, guarded by this object's monitor, is the pending-work marker that
 * invalidateAll sets and executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ScrollCardBinding extends CardIconBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final ScrollView scrollView;
	/**
	 * All ones at first. invalidateAll in the constructor sets it to 1.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Seven IDs to slots 1 to 7. Slot 0 is the root ScrollView.
		sViewsWithIds.put(2131362201, 1);
		sViewsWithIds.put(2131363901, 2);
		sViewsWithIds.put(2131362720, 3);
		sViewsWithIds.put(2131364349, 4);
		sViewsWithIds.put(2131362681, 5);
		sViewsWithIds.put(2131364286, 6);
		sViewsWithIds.put(2131364201, 7);
	}
	
	public ScrollCardBinding(DataBindingComponent bindingComponent, View root) {
		// 8 slots: the root plus seven views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// A pass only resets the flag, since nothing is bound.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Pending whenever the flag is non-zero.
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
		// Issued outside the synchronized block.
		requestRebind();
	}
	
	private ScrollCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Parameter order, not slot order: the card is slot 1, then slot 5, slot 3 and slot 2, and
		// the three texts are slots 7, 6 and 4.
		super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[1],
				(androidx.appcompat.widget.AppCompatImageView) bindings[5], (androidx.appcompat.widget.AppCompatImageView) bindings[3],
				(android.widget.LinearLayout) bindings[2], (com.pelnora.selfcare.controls.CustomTextView) bindings[7], (com.pelnora.selfcare.controls.CustomTextView) bindings[6],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[4]);
		// The root ScrollView is slot 0 and stays private to this class.
		this.scrollView = (android.widget.ScrollView) bindings[0];
		this.scrollView.setTag(null);
		setRootTag(root);
		// First pass is requested once all fields are in place.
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
