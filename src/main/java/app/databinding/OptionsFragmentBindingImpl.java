/*
 * Fills OptionsBinding from a nine-slot view tree and forwards rebind work to the included options
 * layout. The root LinearLayout in slot 0 becomes the container field, the include's binding in
 * slot 2 becomes optionsInclude, and views found by id fill the remaining slots. The layout binds
 * no data of its own, so its dirty flag tracks full rebinds, which it passes on to the include.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class OptionsFragmentBindingImpl extends OptionsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    // The include sits inside slot 0, the root, and its binding goes to slot 2, which the
    // constructor casts to FourPanelBaseBinding.
    sIncludes.setIncludes(0, 
            new String[] {"layout_options"},
            new int[] {2},
            new int[] {R.layout.layout_options});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131364390, 1);
    sViewsWithIds.put(2131364174, 3);
    sViewsWithIds.put(2131363995, 4);
    sViewsWithIds.put(2131362880, 5);
    sViewsWithIds.put(2131362017, 6);
    sViewsWithIds.put(2131364145, 7);
    sViewsWithIds.put(2131364144, 8);
  }

  public OptionsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private OptionsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[6]
        , (app.databinding.FourPanelBaseBinding) bindings[2]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[0]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
        , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
        , (android.view.View) bindings[1]
        );
    // Makes this binding the include's parent, so the include's rebind requests are routed here.
    setContainedBinding(this.optionsInclude);
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-rebind bit; the include is invalidated too so that its views rebind as
        // well.
        mDirtyFlags = 0x2L;
    }
    optionsInclude.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the include counts as pending here, because this binding's executeBindings
    // is what runs it.
    if (optionsInclude.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
      executeBindingsOn(optionsInclude);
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
