/*
 * Binds a LinearLayout holding three text views and declares no variables. The constructor maps
 * four slots, passes slots 2, 1 and 3 to TripleTextBindingBase and keeps slot 0 as its private
 * root. It then clears that root's tag, registers the binding on the view and calls invalidateAll;
 * mDirtyFlags stays 1 until executeBindings sets it to 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LinearTripleTextBinding extends TripleTextBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131364059, 1);
    sViewsWithIds.put(2131363935, 2);
    sViewsWithIds.put(2131364098, 3);
  }

  // views
  @NonNull
  private final LinearLayout rootLayout;

  private long mDirtyFlags = -1L;

  public LinearTripleTextBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private LinearTripleTextBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The view mapped to slot 2 becomes primaryText and the one in slot 1 becomes secondaryText,
    // so the first map entry feeds the second field.
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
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
    // Pending means only that invalidateAll ran after the last executeBindings, since there are no
    // variables to change.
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
