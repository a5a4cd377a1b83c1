/*
 * Fills PagerDotsBinding from a four-slot view tree. The RelativeLayout root sits in slot 0, and
 * an image view, a ChildViewPager and a PagerDotsNew indicator are found by resource id. No data
 * is bound, so the dirty flag records a full rebind and executeBindings does nothing beyond
 * clearing it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PagerBindingImpl extends PagerDotsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Id keys map to slots 1 to 3; the constructor casts slot 1 to AppCompatImageView, slot 2 to
    // ChildViewPager and slot 3 to PagerDotsNew.
    sViewsWithIds.put(2131362689, 1);
    sViewsWithIds.put(2131363364, 2);
    sViewsWithIds.put(2131362270, 3);
  }
  @NonNull
  private final android.widget.RelativeLayout rootLayout;

  public PagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private PagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.controls.PagerDotsNew) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (com.pelnora.selfcare.controls.ChildViewPager) bindings[2]
        );
    // The root is passed to no superclass parameter, so it is kept here, and its binding tag is
    // cleared after mapping.
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag, and there is no include to cascade the invalidation to.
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
