/*
 * Binds a fifteen-view menu grid to the fields of GridMenuBindingBase without any variables. The
 * public constructor has mapBindings fill fifteen slots: the root RelativeLayout in slot 0 and
 * fourteen mapped views in slots 1 to 14. The private constructor passes slots 1 to 14 in the
 * parent's parameter order, keeps slot 0 privately, clears its tag, registers on the root and
 * calls invalidateAll. Binding state is the single mDirtyFlags value: 1 after invalidation and 0
 * after executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class MenuGridBinding extends GridMenuBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363557, 1);
    sViewsWithIds.put(2131362986, 2);
    sViewsWithIds.put(2131362754, 3);
    sViewsWithIds.put(2131362101, 4);
    sViewsWithIds.put(2131364079, 5);
    sViewsWithIds.put(2131362778, 6);
    sViewsWithIds.put(2131364155, 7);
    sViewsWithIds.put(2131362787, 8);
    sViewsWithIds.put(2131363961, 9);
    sViewsWithIds.put(2131364100, 10);
    sViewsWithIds.put(2131363980, 11);
    sViewsWithIds.put(2131362106, 12);
    sViewsWithIds.put(2131362767, 13);
    sViewsWithIds.put(2131364108, 14);
  }

  // views
  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  public MenuGridBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 is one more than the highest mapped slot, 14, so the root also fits at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private MenuGridBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are not in parameter order: bottomRow is slot 4, topRow 12, gridLayout 1,
    // optionsLayout 2, iconOne 13 and captionOne 5. Changing a map value therefore changes which
    // field receives the view.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[11]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[10]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Only the root's tag is cleared here; the other fourteen views are located through
    // sViewsWithIds.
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
