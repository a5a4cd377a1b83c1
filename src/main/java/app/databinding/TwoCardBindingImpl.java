/*
 * Builds a TwoCardBinding over an inflated tree using a six-slot array from mapBindings, where
 * slot 0 is the root ConstraintLayout that also serves as leftPanel. The constructor casts the
 * slots into the base fields, clears the root's tag, tags the root with this binding and marks it
 * dirty. Since nothing is bound to variables, executeBindings then only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class TwoCardBindingImpl extends TwoCardBinding {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Keys fill slots 1 to 5; the root, slot 0, has no key.
    sViewsWithIds.put(2131363171, 1);
    sViewsWithIds.put(2131362913, 2);
    sViewsWithIds.put(2131362920, 3);
    sViewsWithIds.put(2131364033, 4);
    sViewsWithIds.put(2131364028, 5);
  }

  private long mDirtyFlags = -1L;

  public TwoCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private TwoCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from field order. leftPanel is slot 0, rightPanel slot 2, leftIcon slot
    // 3, rightIcon slot 1, leftLabel slot 5 and rightLabel slot 4, so the key table alone does not
    // show which field a key feeds.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
        );
    this.leftPanel.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The lock is shared with invalidateAll and hasPendingBindings, so the dirty flag stays
    // consistent across threads.
    synchronized(this) {
        mDirtyFlags = 0;
    }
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
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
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
