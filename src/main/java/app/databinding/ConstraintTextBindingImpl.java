/*
 * Creates a ConstraintTextBinding over an inflated tree using a two-slot array from mapBindings:
 * slot 0 holds the ConstraintLayout root and slot 1 the keyed text view. After construction, the
 * binding is tagged on its root and marked dirty. Because the layout binds no variables,
 * executeBindings only clears that mark.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class ConstraintTextBindingImpl extends ConstraintTextBinding {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Only the message view needs a key; the root fills slot 0 without one.
    sViewsWithIds.put(2131364087, 1);
  }

  /**
   * All bits are set at the start, so the binding counts as pending until executeBindings first
   * clears the flag.
   */
  private long mDirtyFlags = -1L;

  public ConstraintTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ConstraintTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        );
    // Here the root view is the inherited root field, so its tag is cleared through that field. No
    // separate bound-view field is kept for it.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The lock is shared with invalidateAll and hasPendingBindings, so a dirty mark set on one
    // thread is seen when this method resets it.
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
