/*
 * Builds a ListPanelBinding over an inflated tree whose root is a NestedScrollView. mapBindings
 * fills eight slots: slot 0 is that root and slots 1 to 7 are the keyed views. The private
 * constructor casts them into the eight base-constructor arguments. It then clears the inherited
 * scrollView field's tag, tags the root with this binding, marks it dirty and requests a rebind.
 * With no variables, executeBindings only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class NestedScrollBindingImpl2 extends ListPanelBinding {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131362881, 1);
    sViewsWithIds.put(2131362770, 2);
    sViewsWithIds.put(2131364117, 3);
    sViewsWithIds.put(2131364008, 4);
    sViewsWithIds.put(2131363625, 5);
    sViewsWithIds.put(2131362728, 6);
    sViewsWithIds.put(2131364206, 7);
  }

  private long mDirtyFlags = -1L;

  public NestedScrollBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // The slot count is 8: the root plus seven keyed views.
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private NestedScrollBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow ListPanelBinding's parameter order, not slot order. Two ImageViews come
    // from slots 6 and 2, the ConstraintLayout from 1, the NestedScrollView root from 0, the
    // RecyclerView from 5, and the three text views from 7, 4 and 3.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.core.widget.NestedScrollView) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        );
    this.scrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The lock is shared with invalidateAll and hasPendingBindings, keeping the flag consistent
    // across threads.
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
