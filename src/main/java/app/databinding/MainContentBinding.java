/*
 * Connects a ConstraintLayout-rooted screen to fifteen views, including text, cards, images, a
 * Lottie animation view and a custom video player, through the HomeCardBindingBase superclass. The
 * public constructor asks mapBindings for sixteen slots using the ID table. The private
 * constructor casts slots 1 to 15 into the superclass parameter order and keeps slot 0 as the
 * root. dirtyFlags, guarded by this object's monitor, is set by invalidateAll and cleared by
 * executeBindings, and hasPendingBindings reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class MainContentBinding extends HomeCardBindingBase {
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	private final ConstraintLayout rootLayout;
	/**
	 * Starts as all ones, so a new binding reports pending work until a pass runs.
	 */
	private long dirtyFlags = -1L;
	
	static {
		sIncludes = null;
		// Fifteen view IDs map to slots 1 to 15 in table order. Slot 0 stays for the root.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(2131362749, 1);
		sViewsWithIds.put(2131362452, 2);
		sViewsWithIds.put(2131362464, 3);
		sViewsWithIds.put(2131364410, 4);
		sViewsWithIds.put(2131363693, 5);
		sViewsWithIds.put(2131362637, 6);
		sViewsWithIds.put(2131363675, 7);
		sViewsWithIds.put(2131362200, 8);
		sViewsWithIds.put(2131362123, 9);
		sViewsWithIds.put(2131363528, 10);
		sViewsWithIds.put(2131363782, 11);
		sViewsWithIds.put(2131362929, 12);
		sViewsWithIds.put(2131363242, 13);
		sViewsWithIds.put(2131362229, 14);
		sViewsWithIds.put(2131362016, 15);
	}
	
	public MainContentBinding(DataBindingComponent bindingComponent, View root) {
		// 16 slots: the root plus fifteen mapped views.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
	}
	
	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No bound expressions, so running the pass is just resetting the flag.
			dirtyFlags = 0;
		}
	}
	
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// A non-zero flag, from the initial -1 or from invalidateAll, means pending.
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
		// Asked for after the flag is set and the lock is released.
		requestRebind();
	}
	
	private MainContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Arguments follow the superclass parameter order, not slot order. The first argument is
		// slot 15 and the last, the video player, is slot 4. Reordering the table changes which
		// view each argument gets.
		super(bindingComponent, root, 0, (com.pelnora.selfcare.controls.CustomTextView) bindings[15],
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[9],
				(androidx.cardview.widget.CardView) bindings[8],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[14],
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
				(android.widget.FrameLayout) bindings[3],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[6],
				(android.widget.ImageView) bindings[1],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[12],
				(com.airbnb.lottie.LottieAnimationView) bindings[13],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[10],
				(android.widget.RelativeLayout) bindings[7],
				(android.widget.ImageView) bindings[5],
				(com.pelnora.selfcare.controls.CustomTextView) bindings[11],
				(com.pelnora.selfcare.custom_video_player.CustomVideoPlayer) bindings[4]);
		// Slot 0 is the root ConstraintLayout given to mapBindings.
		this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Sets the flag to 1 and schedules the first pass after every view is assigned.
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
