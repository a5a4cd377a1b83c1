/*
 * Fills LottieCardBinding from a 20-slot view tree that has no included layouts. The
 * ConstraintLayout root sits in slot 0, and nineteen views found by resource id fill slots 1 to
 * 19: four Lottie animation views, three image views, eight text views and four layout containers.
 * The constructor passes each slot to the superclass constructor by position, clears the root's
 * tag and schedules a first rebind. No data is bound, so executeBindings just clears the dirty
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SummaryBindingImpl extends LottieCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The first eighteen keys match those in FragmentRewardBindingImpl, each one slot lower,
    // because no include takes slot 1 here; the key at slot 19 appears only in this table.
    sViewsWithIds.put(2131363868, 1);
    sViewsWithIds.put(2131362749, 2);
    sViewsWithIds.put(2131362452, 3);
    sViewsWithIds.put(2131362596, 4);
    sViewsWithIds.put(2131362597, 5);
    sViewsWithIds.put(2131362598, 6);
    sViewsWithIds.put(2131363243, 7);
    sViewsWithIds.put(2131363693, 8);
    sViewsWithIds.put(2131362637, 9);
    sViewsWithIds.put(2131363675, 10);
    sViewsWithIds.put(2131362200, 11);
    sViewsWithIds.put(2131362123, 12);
    sViewsWithIds.put(2131363528, 13);
    sViewsWithIds.put(2131363782, 14);
    sViewsWithIds.put(2131362929, 15);
    sViewsWithIds.put(2131363242, 16);
    sViewsWithIds.put(2131362229, 17);
    sViewsWithIds.put(2131362016, 18);
    sViewsWithIds.put(2131361923, 19);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public SummaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private SummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0. Argument order decides which cast view lands in which superclass
    // field, so any reorder must follow the superclass constructor exactly.
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[19]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[18]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        , (androidx.cardview.widget.CardView) bindings[11]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[17]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (com.airbnb.lottie.LottieAnimationView) bindings[4]
        , (com.airbnb.lottie.LottieAnimationView) bindings[5]
        , (com.airbnb.lottie.LottieAnimationView) bindings[6]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
        , (android.widget.ImageView) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[15]
        , (com.airbnb.lottie.LottieAnimationView) bindings[16]
        , (android.widget.ImageView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[13]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.ImageView) bindings[8]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        );
    // The root is kept in a private field, and its mapping tag is cleared.
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Without an include, invalidation sets one bit and schedules a rebind, with nothing to
        // cascade to.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/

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
