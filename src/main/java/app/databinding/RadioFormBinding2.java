/*
 * Binds a form to the fields of RadioFormBinding with no variables; the form has two radio buttons
 * in a RadioGroup, two CustomEditText fields, two ImageViews and three CustomTextViews.
 * mapBindings fills twelve slots: the root RelativeLayout in slot 0 and eleven views in slots 1 to
 * 11. The private constructor passes slots 1 to 11 to the parent, keeps the root privately, clears
 * its tag, registers on the root and calls invalidateAll. mDirtyFlags is 1 after invalidation and
 * 0 after executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RadioFormBinding2 extends RadioFormBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363579, 1);
    sViewsWithIds.put(2131363530, 2);
    sViewsWithIds.put(2131363484, 3);
    sViewsWithIds.put(2131363486, 4);
    sViewsWithIds.put(2131364061, 5);
    sViewsWithIds.put(2131362352, 6);
    sViewsWithIds.put(2131364077, 7);
    sViewsWithIds.put(2131362356, 8);
    sViewsWithIds.put(2131362807, 9);
    sViewsWithIds.put(2131364101, 10);
    sViewsWithIds.put(2131362798, 11);
  }
  // views
  @NonNull
  private final RelativeLayout formRoot;

  private long mDirtyFlags = -1L;

  public RadioFormBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 slots: the root plus eleven mapped entries.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private RadioFormBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the parent's parameter order, not slot order: the edit texts are slots 6 and 8,
    // the images 11 then 9, the radio buttons 3 and 4, the group 2 and a RelativeLayout 1.
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.controls.CustomEditText) bindings[6]
        , (com.pelnora.selfcare.controls.CustomEditText) bindings[8]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[9]
        , (com.pelnora.selfcare.controls.CustomRadioButton) bindings[3]
        , (com.pelnora.selfcare.controls.CustomRadioButton) bindings[4]
        , (android.widget.RadioGroup) bindings[2]
        , (android.widget.RelativeLayout) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
        );
    this.formRoot = (android.widget.RelativeLayout) bindings[0];
    this.formRoot.setTag(null);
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
