/*
 * Binds the packages screen to the fields of MainScreenBinding2, with thirty-five view slots, five
 * of them holding bindings of included layouts. The public constructor has mapBindings fill the
 * slots, using sIncludes for included layouts and sViewsWithIds for views found by id. The private
 * constructor passes most slots to the parent, keeps three containers privately, links each
 * included binding with setContainedBinding, clears tags, registers on the root and invalidates.
 * executeBindings, hasPendingBindings and invalidateAll each handle this binding first, then the
 * five children in the order footer, search bar, item, toolbar, header.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class PackagesListBinding extends MainScreenBinding2 {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Each setIncludes call gives the slot of the view containing the include, the layout names,
    // the slots the child bindings go into and the layout resources. Slot 5 holds two includes
    // whose bindings land in slots 12 and 13, while slots 1, 2 and 4 each hold one, landing in 9,
    // 10 and 11.
    sIncludes = new ViewDataBinding.IncludedLayouts(35);
    sIncludes.setIncludes(1, new String[] {"top_bar_topup"}, new int[] {9}, new int[] {R.layout.top_bar_topup});
    sIncludes.setIncludes(2, new String[] {"fragment_topup_buypack_operatoe_selection"}, new int[] {10}, new int[] {R.layout.fragment_topup_buypack_operatoe_selection});
    sIncludes.setIncludes(4, new String[] {"fragment_topup_or_buypacks_pelnora_nonooredoo_number"}, new int[] {11}, new int[] {R.layout.fragment_topup_or_buypacks_pelnora_nonooredoo_number});
    sIncludes.setIncludes(5, new String[] {"template_packages_list_center_92", "layout_shimmer_corousel_92"}, new int[] {12, 13}, new int[] {R.layout.template_packages_list_center_92, R.layout.layout_shimmer_corousel_92});
    sViewsWithIds = new SparseIntArray();
    // Covers slots 7, 8 and 14 to 34; slots 9 to 13 are include targets and slots 0 to 6 come from
    // neither map, so no slot is filled twice.
    sViewsWithIds.put(2131363273, 7);
    sViewsWithIds.put(2131363302, 8);
    sViewsWithIds.put(2131364068, 14);
    sViewsWithIds.put(2131363040, 15);
    sViewsWithIds.put(2131363354, 16);
    sViewsWithIds.put(2131363270, 17);
    sViewsWithIds.put(2131363281, 18);
    sViewsWithIds.put(2131361898, 19);
    sViewsWithIds.put(2131363290, 20);
    sViewsWithIds.put(2131362494, 21);
    sViewsWithIds.put(2131363128, 22);
    sViewsWithIds.put(2131364458, 23);
    sViewsWithIds.put(2131363579, 24);
    sViewsWithIds.put(2131364373, 25);
    sViewsWithIds.put(2131362333, 26);
    sViewsWithIds.put(2131362828, 27);
    sViewsWithIds.put(2131364460, 28);
    sViewsWithIds.put(2131361892, 29);
    sViewsWithIds.put(2131361897, 30);
    sViewsWithIds.put(2131361895, 31);
    sViewsWithIds.put(2131362315, 32);
    sViewsWithIds.put(2131363610, 33);
    sViewsWithIds.put(2131363911, 34);
  }
  // views
  @NonNull
  private final LinearLayout buttonsContainer;
  @NonNull
  private final FrameLayout topupFrame;
  @NonNull
  private final FrameLayout buyPackFrame;

  private long mDirtyFlags = -1L;

  public PackagesListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
  }
  private PackagesListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 5 local fields, the same as the number of included bindings. Casts follow the parent's
    // parameter order, not slot numbers; for example, slot 0, the CustomSwipeToRefresh root, is
    // passed near the end.
    super(bindingComponent, root, 5
        , (androidx.cardview.widget.CardView) bindings[29]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[31]
        , (android.widget.LinearLayout) bindings[30]
        , (androidx.recyclerview.widget.RecyclerView) bindings[19]
        , (app.databinding.PlaceholderBinding) bindings[13]
        , (app.databinding.BannerBinding) bindings[12]
        , (com.pelnora.selfcare.controls.CustomEditText) bindings[32]
        , (com.pelnora.selfcare.controls.CustomEditText) bindings[26]
        , (androidx.fragment.app.FragmentContainerView) bindings[21]
        , (android.widget.ImageView) bindings[27]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[15]
        , (androidx.core.widget.NestedScrollView) bindings[22]
        , (app.databinding.SingleTextBindingBase) bindings[11]
        , (android.widget.LinearLayout) bindings[17]
        , (android.view.View) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[18]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[20]
        , (android.view.View) bindings[8]
        , (android.widget.LinearLayout) bindings[5]
        , (app.databinding.SearchBarBinding) bindings[10]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
        , (android.widget.RelativeLayout) bindings[24]
        , (androidx.recyclerview.widget.RecyclerView) bindings[33]
        , (com.pelnora.selfcare.controls.CustomSwipeToRefresh) bindings[0]
        , (app.databinding.ActionIconBinding) bindings[9]
        , (android.widget.LinearLayout) bindings[1]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[34]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[14]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[25]
        , (androidx.cardview.widget.CardView) bindings[23]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[28]
        );
    // Must follow super, which stores the child bindings in the parent's fields; each child then
    // has this binding as its container.
    setContainedBinding(this.headerBinding);
    setContainedBinding(this.toolbarBinding);
    this.footerLayout.setTag(null);
    // Slots 2, 3 and 6 are not parent fields, so they are kept here and have their tags cleared
    // like the other views from slots 0 to 6.
    this.buttonsContainer = (android.widget.LinearLayout) bindings[2];
    this.buttonsContainer.setTag(null);
    this.topupFrame = (android.widget.FrameLayout) bindings[3];
    this.topupFrame.setTag(null);
    this.buyPackFrame = (android.widget.FrameLayout) bindings[6];
    this.buyPackFrame.setTag(null);
    setContainedBinding(this.itemBinding);
    this.contentLayout.setTag(null);
    setContainedBinding(this.searchBarBinding);
    this.swipeRefresh.setTag(null);
    setContainedBinding(this.footerBinding);
    this.tabLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
    // Each included binding is executed immediately, in the same order that hasPendingBindings and
    // invalidateAll use.
    ViewDataBinding.executeBindingsOn(footerBinding);
    ViewDataBinding.executeBindingsOn(searchBarBinding);
    ViewDataBinding.executeBindingsOn(itemBinding);
    ViewDataBinding.executeBindingsOn(toolbarBinding);
    ViewDataBinding.executeBindingsOn(headerBinding);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // A child with outstanding work makes the whole screen pending even when this binding's own
    // flags are 0; the first pending child ends the check.
    if (footerBinding.hasPendingBindings()) {
        return true;
    }
    if (searchBarBinding.hasPendingBindings()) {
        return true;
    }
    if (itemBinding.hasPendingBindings()) {
        return true;
    }
    if (toolbarBinding.hasPendingBindings()) {
        return true;
    }
    if (headerBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 32 is 1 << 5, the bit just above bits 0 to 4 for the five local field ids; any nonzero
        // value makes hasPendingBindings return true.
        mDirtyFlags = 32;
    }
    footerBinding.invalidateAll();
    searchBarBinding.invalidateAll();
    itemBinding.invalidateAll();
    toolbarBinding.invalidateAll();
    headerBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
