/*
 * Fills SwitchRowBinding from a six-slot view tree. A ConstraintLayout root sits in slot 0, and
 * two text views, a second ConstraintLayout, a SwitchCompat and an image view are found by
 * resource id in slots 1 to 5. The binding carries no variables or includes, so its dirty flag
 * signals a full rebind and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsSwitchBindingImpl extends SwitchRowBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Id keys go to slots 1 to 5: slots 1 and 2 become CustomTextViews, slot 3 a ConstraintLayout,
    // slot 4 the SwitchCompat and slot 5 the ImageView.
    sViewsWithIds.put(2131364157, 1);
    sViewsWithIds.put(2131363992, 2);
    sViewsWithIds.put(2131362097, 3);
    sViewsWithIds.put(2131363797, 4);
    sViewsWithIds.put(2131362771, 5);
  }

  public SettingsSwitchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private SettingsSwitchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 3 and 0 both go in as ConstraintLayout. Swapping them would still compile and cast, so
    // the argument order is what keeps the root and the inner layout apart.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[5]
        , (androidx.appcompat.widget.SwitchCompat) bindings[4]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        );
    // Slot 0 is both the root and the rowLayout field, so clearing its tag clears the root's tag.
    this.rowLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single full-rebind bit, replacing the all-ones start value.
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
