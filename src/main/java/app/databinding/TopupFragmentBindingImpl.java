/*
 * Fills TopupBuypackBinding from a ten-slot view tree holding three included layouts, and keeps
 * their rebinds in step with its own. The include table places one include inside each of slots 0,
 * 1 and 2, storing their bindings in slots 3, 4 and 5; views found by id fill slots 6 to 9. The
 * constructor links all three includes as children. invalidateAll, hasPendingBindings and
 * executeBindings visit them in the same order: numberInclude, buypackInclude, topBarInclude.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class TopupFragmentBindingImpl extends TopupBuypackBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    // The top_bar_topup include lands in slot 3, which the constructor casts to ActionIconBinding
    // and stores as numberInclude; slot 4 becomes buypackInclude and slot 5 becomes topBarInclude.
    sIncludes.setIncludes(0, 
            new String[] {"top_bar_topup"},
            new int[] {3},
            new int[] {R.layout.top_bar_topup});
    sIncludes.setIncludes(1, 
            new String[] {"fragment_topup_buypack_operatoe_selection"},
            new int[] {4},
            new int[] {R.layout.fragment_topup_buypack_operatoe_selection});
    sIncludes.setIncludes(2, 
            new String[] {"fragment_topup_or_buypacks_pelnora_nonooredoo_number"},
            new int[] {5},
            new int[] {R.layout.fragment_topup_or_buypacks_pelnora_nonooredoo_number});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363037, 6);
    sViewsWithIds.put(2131363298, 7);
    sViewsWithIds.put(2131362494, 8);
    sViewsWithIds.put(2131364068, 9);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView1;
  @NonNull
  private final android.widget.LinearLayout mboundView2;

  public TopupFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private TopupFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 3
        , (androidx.fragment.app.FragmentContainerView) bindings[8]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[6]
        , (app.databinding.SingleTextBindingBase) bindings[5]
        , (androidx.core.widget.NestedScrollView) bindings[7]
        , (app.databinding.SearchBarBinding) bindings[4]
        , (app.databinding.ActionIconBinding) bindings[3]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[9]
        );
    this.contentLayout.setTag(null);
    // Slots 0 and 1 are the LinearLayouts that hold the first two includes; no superclass field
    // receives them, so they are kept here with their tags cleared.
    this.mboundView1 = (android.widget.LinearLayout) bindings[0];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.LinearLayout) bindings[1];
    this.mboundView2.setTag(null);
    // Without these calls, the includes would schedule their own rebinds instead of going through
    // this binding.
    setContainedBinding(this.topBarInclude);
    setContainedBinding(this.buypackInclude);
    setContainedBinding(this.numberInclude);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 marks a full rebind of this binding; each include is then invalidated so that its
        // views refresh too.
        mDirtyFlags = 0x8L;
    }
    numberInclude.invalidateAll();
    buypackInclude.invalidateAll();
    topBarInclude.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // The checks stop at the first include that reports pending work.
    if (numberInclude.hasPendingBindings()) {
        return true;
    }
    if (buypackInclude.hasPendingBindings()) {
        return true;
    }
    if (topBarInclude.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
      // Each include's pending bindings run here, after this binding's own flags are cleared.
      executeBindingsOn(numberInclude);
      executeBindingsOn(buypackInclude);
      executeBindingsOn(topBarInclude);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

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
