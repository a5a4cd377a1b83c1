/*
 * Binds a tabbed pager layout with no variables. mapBindings fills seven slots: slot 0 is the root
 * ConstraintLayout, kept in a private field, and slots 1 to 6 go to TabbedPagerBindingBase. The
 * constructor then clears the root tag, registers the binding on the root and calls invalidateAll,
 * leaving mDirtyFlags at 1 until executeBindings sets it to 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TabbedPagerBinding extends TabbedPagerBindingBase {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363348, 1);
    sViewsWithIds.put(2131363039, 2);
    sViewsWithIds.put(2131363351, 3);
    sViewsWithIds.put(2131363795, 4);
    sViewsWithIds.put(2131363361, 5);
    sViewsWithIds.put(2131364068, 6);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public TabbedPagerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the root plus six mapped slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private TabbedPagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The parent's root field receives the LinearLayout in slot 2, not the layout root. The rest
    // map as titleText slot 1, tabLayout 3, viewPager 5, refreshLayout 4 and footerText 6.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        , (com.google.android.material.tabs.TabLayout) bindings[3]
        , (androidx.viewpager2.widget.ViewPager2) bindings[5]
        , (com.pelnora.selfcare.controls.CustomSwipeToRefresh) bindings[4]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
        );
    // This is the actual layout root, a different view from the parent's root field.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
