/*
 * Builds a LoadingListBinding over an inflated tree. mapBindings fills a six-slot array in which
 * slot 0 is the RelativeLayout root and slots 1 to 5 are the keyed views. The private constructor
 * casts the slots into the base fields, tags the root with this binding and marks it dirty. No
 * variables or observables exist, so executeBindings only clears the dirty flag, and
 * hasPendingBindings reports whether that flag is still set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public class LoadingListBindingImpl extends LoadingListBinding {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Keys fill slots 1 to 5; the root takes slot 0 without a key.
    sViewsWithIds.put(2131364150, 1);
    sViewsWithIds.put(2131364049, 2);
    sViewsWithIds.put(2131362467, 3);
    sViewsWithIds.put(2131363627, 4);
    sViewsWithIds.put(2131362634, 5);
  }

  /**
   * LoadingListBinding has no field for the root, so it is kept here. Its only use is clearing its
   * tag after mapping.
   */
  @NonNull
  private final RelativeLayout mboundView0;

  /**
   * All bits are set at the start, so the binding counts as pending before the constructor's
   * invalidateAll sets the flag to 1.
   */
  private long mDirtyFlags = -1L;

  public LoadingListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private LoadingListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[3]
        , (com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[1]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // The lock is the same one invalidateAll and hasPendingBindings take, so the flag is read and
    // written consistently across threads.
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
