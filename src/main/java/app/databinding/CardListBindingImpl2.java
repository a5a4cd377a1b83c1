/*
 * Builds a CardListBinding2 over an already inflated view tree and tracks whether it still needs
 * binding. The public constructor has mapBindings fill a seven-slot array. The private constructor
 * casts the slots into the base fields, tags the root with this binding and calls invalidateAll,
 * which marks it dirty and requests a rebind. The layout has no variables or observables, so
 * executeBindings only clears the dirty flag and never changes a view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

public class CardListBindingImpl2 extends CardListBinding2 {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Each entry pairs a key with the bindings slot that mapBindings fills for it. Slots 1 to 6
    // are the six base views; slot 0 is the root and has no entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131362201, 1);
    sViewsWithIds.put(2131363901, 2);
    sViewsWithIds.put(2131364349, 3);
    sViewsWithIds.put(2131363507, 4);
    sViewsWithIds.put(2131364286, 5);
    sViewsWithIds.put(2131364201, 6);
  }

  @NonNull
  private final ScrollView mboundView0;

  /**
   * Starts with all bits set, so the binding reports pending work from the moment it exists.
   * invalidateAll in the constructor then sets it to 1.
   */
  private long mDirtyFlags = -1L;

  public CardListBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // The slot count is 7: the root plus the six keyed views.
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private CardListBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.cardview.widget.CardView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.LinearLayout) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[5]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        );
    // CardListBinding2 has no field for the ScrollView root, so it is kept here. Its only use is
    // clearing its tag after mapBindings has read it.
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    // This lock is the same one taken by invalidateAll and hasPendingBindings, so the flag is read
    // and written consistently across threads.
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
