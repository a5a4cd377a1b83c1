/*
 * Binds a layout made of a ConstraintLayout root, a ViewPager and a DotsIndicator, passing the
 * pager and indicator up to DotsPagerBinding. mapBindings fills a three-slot array from the root
 * using viewIds. The private constructor casts the slots, clears the root's tag, records the
 * binding on the root and calls invalidateAll. The dirty flag is the only state: invalidateAll
 * sets it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class IndicatorBinding extends DotsPagerBinding {
  private static final ViewDataBinding.IncludedLayouts includeMap = null;

  private static final SparseIntArray viewIds;

  static {
    viewIds = new SparseIntArray();
    // The key given slot 1 becomes the ViewPager and the key given slot 2 becomes the
    // DotsIndicator. Slot 0 is the root.
    viewIds.put(2131364463, 1);
    viewIds.put(2131362088, 2);
  }

  private final ConstraintLayout rootLayout;

  /**
   * Starts with every bit set. The constructor's call to invalidateAll sets it to 1, and
   * executeBindings sets it to 0.
   */
  private long dirtyFlags = -1;

  public IndicatorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 is the array length: the root, the pager and the indicator.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includeMap, viewIds));
  }

  private IndicatorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.pelnora.selfcare.dotsindicator.DotsIndicator) bindings[2]
        , (androidx.viewpager.widget.ViewPager) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Called after all slots are cast, so the rebind it requests finds every field set.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    // Schedules executeBindings, which here only clears the flag.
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
