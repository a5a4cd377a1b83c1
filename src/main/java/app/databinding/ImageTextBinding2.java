/*
 * Binds a three-view layout with no variables. Its root RelativeLayout doubles as the parent's
 * container field, beside an ImageView and a CustomTextView. Construction maps the views, clears
 * the root tag, registers the binding on the root and invalidates it. mDirtyFlags then tracks
 * whether executeBindings has run since the last invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ImageTextBinding2 extends ImageTextBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131362793, 1);
    sViewsWithIds.put(2131364349, 2);
  }

  private long mDirtyFlags = -1L;

  public ImageTextBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Array size 3 covers the root and the two mapped slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ImageTextBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root and becomes container, slot 1 the icon and slot 2 the label, which is why
    // the map lists only slots 1 and 2.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        );
    this.container.setTag(null);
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
