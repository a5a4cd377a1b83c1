/*
 * Binds a layout that declares no variables. The public constructor has mapBindings collect four
 * views into an array. The private one hands them to IconTextPairBinding, clears the root tag,
 * registers itself on the root and calls invalidateAll. The only state is mDirtyFlags:
 * invalidateAll sets it to 1, executeBindings resets it to 0 and hasPendingBindings tests it, all
 * under the binding's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ConstraintIconTextBinding extends IconTextPairBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array; slot 0, absent from the map, holds the root
   * layout.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131362955, 1);
    sViewsWithIds.put(2131362567, 2);
    sViewsWithIds.put(2131363957, 3);
  }

  /**
   * Starting at -1 means a new binding reports pending work until its first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public ConstraintIconTextBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 is the array size: the root plus the three mapped slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ConstraintIconTextBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 1 goes in as the third argument, after the ImageView from slot 2, so map values and
    // parameter positions do not line up.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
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
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
