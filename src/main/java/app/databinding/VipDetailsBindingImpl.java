/*
 * Builds a VipDetailsBinding over an inflated tree that contains one included layout. Static
 * tables tell mapBindings how to fill a 24-slot array. Slot 0 is the root, slot 1 is the
 * LinearLayout holding the include, slot 2 is the included layout's binding, and slots 3 to 23 are
 * the keyed views. The constructor casts the slots into the base fields, registers the included
 * binding as contained, and marks both bindings dirty. executeBindings, hasPendingBindings and
 * invalidateAll each also act on includedItem, so the nested binding rebinds and reports pending
 * work together with this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.R;

public class VipDetailsBindingImpl extends VipDetailsBinding {
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // The include table is sized for all 24 slots, but only slot 1 gets an entry.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(24);
    // the view at index 1 hosts the included item layout, bound at index 2
    sIncludes.setIncludes(1, new String[]{"vip_details__new_item"}, new int[]{2}, new int[]{R.layout.vip_details__new_item});
    // Keys cover slots 3 to 23; slots 0 to 2 are filled from the root and the include table
    // instead.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131364003, 3);
    sViewsWithIds.put(2131363015, 4);
    sViewsWithIds.put(2131362942, 5);
    sViewsWithIds.put(2131364453, 6);
    sViewsWithIds.put(2131364180, 7);
    sViewsWithIds.put(2131364098, 8);
    sViewsWithIds.put(2131362205, 9);
    sViewsWithIds.put(2131363793, 10);
    sViewsWithIds.put(2131363041, 11);
    sViewsWithIds.put(2131363108, 12);
    sViewsWithIds.put(2131364063, 13);
    sViewsWithIds.put(2131363988, 14);
    sViewsWithIds.put(2131362878, 15);
    sViewsWithIds.put(2131363945, 16);
    sViewsWithIds.put(2131363946, 17);
    sViewsWithIds.put(2131363043, 18);
    sViewsWithIds.put(2131363016, 19);
    sViewsWithIds.put(2131361977, 20);
    sViewsWithIds.put(2131361976, 21);
    sViewsWithIds.put(2131364377, 22);
    sViewsWithIds.put(2131364022, 23);
  }

  /**
   * The root and the include holder have no base fields, so both are kept here. Their only use is
   * clearing their tags.
   */
  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final LinearLayout mboundView1;

  /**
   * All bits are set at the start, so the binding counts as pending until the flag is cleared.
   */
  private long mDirtyFlags = -1L;

  public VipDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }
  private VipDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 1 as the local field count. The included binding is read from slot 2, where
    // mapBindings placed it according to the include table.
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[21]
        , (android.widget.RelativeLayout) bindings[20]
        , (androidx.cardview.widget.CardView) bindings[9]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[19]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.LinearLayout) bindings[18]
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.HorizontalScrollView) bindings[10]
        , (TripleTextBindingBase2) bindings[2]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[16]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[17]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[23]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[13]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[22]
        , (android.widget.ImageView) bindings[6]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Registering includedItem as contained ties it to this binding, so its rebind requests go
    // through this binding instead of scheduling on their own.
    setContainedBinding(includedItem);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
    // This runs after the flag is reset and outside the lock, so the included layout is rebound
    // every time this binding executes.
    executeBindingsOn(includedItem);
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding counts as pending here too, so a caller checking this
    // binding also waits for the nested one.
    if (includedItem.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value marks the binding as pending.
        mDirtyFlags = 2L;
    }
    // The included binding is invalidated first, so the single requestRebind below also refreshes
    // it through executeBindingsOn.
    includedItem.invalidateAll();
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
