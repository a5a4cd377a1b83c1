/*
 * Connects a layout rooted in a CustomBottomSheetLayout to nine typed view fields, with no data
 * expressions. The public constructor maps the tree into ten slots through the static ID table.
 * The private constructor casts those slots into the superclass constructor's parameter order. A
 * single dirtyFlags value, guarded by this object's monitor, tracks whether a binding pass is
 * pending: invalidateAll sets it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout;

public class BottomSheetBinding extends BottomSheetBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final CustomBottomSheetLayout bottomSheet;
	/**
	 * Begins as all ones, so work is pending until the first pass. invalidateAll in the
	 * constructor replaces this with 1.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		// Fills slots 1 to 9 from nine view IDs. Slot 0 stays for the root sheet layout.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(2131362094, 1);
		sViewsWithIds.put(2131363873, 2);
		sViewsWithIds.put(2131362120, 3);
		sViewsWithIds.put(2131363872, 4);
		sViewsWithIds.put(2131363949, 5);
		sViewsWithIds.put(2131362965, 6);
		sViewsWithIds.put(2131363212, 7);
		sViewsWithIds.put(2131362029, 8);
		sViewsWithIds.put(2131362036, 9);
	}
	
	public BottomSheetBinding(DataBindingComponent bindingComponent, View root) {
		// 10 slots: index 0 for the root and 1 to 9 for the table entries.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Nothing is bound, so executing only resets the flag under the same lock that
			// hasPendingBindings reads it with.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any non-zero flag, including the starting -1, means a pass is owed.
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
		// Called outside the synchronized block, after the flag is set.
		requestRebind();
	}
	
	private BottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Arguments follow the superclass parameters, not the slots. For example, container comes
		// from slot 8 and title from slot 9, while contentLayout is slot 1.
		super(bindingComponent, root, 0, (android.widget.RelativeLayout) bindings[8],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[9],
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[1],
				(androidx.appcompat.widget.AppCompatImageView) bindings[3],
				(android.widget.LinearLayout) bindings[6],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[7],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[4],
				(com.google.android.material.imageview.ShapeableImageView) bindings[2],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[5]);
		// The root sheet layout is slot 0 and is kept only in this class, not passed up.
		this.bottomSheet = (com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout) bindings[0];
		this.bottomSheet.setTag(null);
		setRootTag(root);
		// Sets the flag to 1 and requests the first pass once every field is assigned.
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
