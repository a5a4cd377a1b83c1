/*
 * Fills FragmentRewardBinding from an inflated view tree and forwards rebind work to its one
 * included layout. The static tables tell mapBindings where each view goes in a 20-slot array: the
 * root at slot 0, the include's binding at slot 1, and views found by resource id at slots 2 to
 * 19. The constructor casts those slots into the superclass fields, links the include as a child
 * and schedules a first rebind. The layout binds no data of its own, so invalidation, pending
 * checks and execution matter here for the include.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class FragmentRewardBindingImpl extends FragmentRewardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The size 20 matches the slot count given to mapBindings; the include record is keyed by slot
    // 0, so the include sits inside the root view, and its binding is stored in slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(20);
    sIncludes.setIncludes(0, 
            new String[] {"fragment_reward_no_mpt"},
            new int[] {1},
            new int[] {R.layout.fragment_reward_no_mpt});
    // Keys are view resource ids and values are slot indexes; a view whose id is not listed here
    // and that carries no binding tag gets no slot.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363868, 2);
    sViewsWithIds.put(2131362749, 3);
    sViewsWithIds.put(2131362452, 4);
    sViewsWithIds.put(2131362596, 5);
    sViewsWithIds.put(2131362597, 6);
    sViewsWithIds.put(2131362598, 7);
    sViewsWithIds.put(2131363243, 8);
    sViewsWithIds.put(2131363693, 9);
    sViewsWithIds.put(2131362637, 10);
    sViewsWithIds.put(2131363675, 11);
    sViewsWithIds.put(2131362200, 12);
    sViewsWithIds.put(2131362123, 13);
    sViewsWithIds.put(2131363528, 14);
    sViewsWithIds.put(2131363782, 15);
    sViewsWithIds.put(2131362929, 16);
    sViewsWithIds.put(2131363242, 17);
    sViewsWithIds.put(2131362229, 18);
    sViewsWithIds.put(2131362016, 19);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentRewardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings runs before the private constructor, so the superclass fields can be final and
    // set in a single call.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private FragmentRewardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[19]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
        , (androidx.cardview.widget.CardView) bindings[12]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[18]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (com.airbnb.lottie.LottieAnimationView) bindings[5]
        , (com.airbnb.lottie.LottieAnimationView) bindings[6]
        , (com.airbnb.lottie.LottieAnimationView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
        , (android.widget.ImageView) bindings[3]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[16]
        , (app.databinding.DetailCardBinding) bindings[1]
        , (com.airbnb.lottie.LottieAnimationView) bindings[17]
        , (android.widget.ImageView) bindings[8]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
        , (android.widget.RelativeLayout) bindings[11]
        , (android.widget.ImageView) bindings[9]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[15]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        );
    // Slot 0 is the root ConstraintLayout, kept in a private field because no superclass field
    // receives it; clearing its tag removes the marker that mapping read.
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Registers this binding as the include's parent, so a rebind requested by the include is
    // routed through this one.
    setContainedBinding(this.rewardInclude);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 marks a full rebind; the assignment replaces the all-ones start value instead of
        // adding to it.
        mDirtyFlags = 0x2L;
    }
    rewardInclude.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (rewardInclude.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
    executeBindingsOn(rewardInclude);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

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
