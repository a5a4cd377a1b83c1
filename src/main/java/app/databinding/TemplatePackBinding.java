package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class TemplatePackBinding extends MenuGridBinding3 {

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private long dirtyFlags = -1L;

    static {
        // Thirteen slots; slots 4 to 7 hold four copies of one included item layout and slot 8
        // holds layout_options.
        INCLUDES = new IncludedLayouts(13);
        INCLUDES.setIncludes(0, new String[]{"layout_options"}, new int[]{8}, new int[]{R.layout.layout_options});
        // The four includes go under the view in slot 1, in the order of their slots 4, 5, 6 and
        // 7.
        INCLUDES.setIncludes(1, new String[]{"template_pack_item", "template_pack_item", "template_pack_item", "template_pack_item"}, new int[]{4, 5, 6, 7}, new int[]{R.layout.template_pack_item, R.layout.template_pack_item, R.layout.template_pack_item, R.layout.template_pack_item});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(2131362265, 2);
        VIEWS_WITH_IDS.put(2131362307, 3);
        VIEWS_WITH_IDS.put(2131362875, 9);
        VIEWS_WITH_IDS.put(2131362015, 10);
        VIEWS_WITH_IDS.put(2131364129, 11);
        VIEWS_WITH_IDS.put(2131364128, 12);
    }

    public TemplatePackBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 13,
                INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // Runs each child binding; this layout has no expressions of its own.
        ViewDataBinding.executeBindingsOn(this.itemTwo);
        ViewDataBinding.executeBindingsOn(this.itemFour);
        ViewDataBinding.executeBindingsOn(this.itemThree);
        ViewDataBinding.executeBindingsOn(this.itemOne);
        ViewDataBinding.executeBindingsOn(this.profileHeader);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Returns true as soon as any of the five child bindings has pending work.
        if (this.itemTwo.hasPendingBindings()) {
            return true;
        }
        if (this.itemFour.hasPendingBindings()) {
            return true;
        }
        if (this.itemThree.hasPendingBindings()) {
            return true;
        }
        if (this.itemOne.hasPendingBindings()) {
            return true;
        }
        if (this.profileHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Five local fields take bits 1 to 16, so 32 is the next free bit, the one for the
            // whole layout.
            this.dirtyFlags = 32L;
        }
        this.itemTwo.invalidateAll();
        this.itemFour.invalidateAll();
        this.itemThree.invalidateAll();
        this.itemOne.invalidateAll();
        this.profileHeader.invalidateAll();
        requestRebind();
    }

    private TemplatePackBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Five tracked local fields, one for each included binding.
        super(bindingComponent, view, 5
                , (CustomTextView) bindings[10]
                , (View) bindings[2]
                , (View) bindings[3]
                , (LinearLayout) bindings[1]
                , (FourPanelBaseBinding) bindings[8]
                , (RelativeLayout) bindings[9]
                , (ProgressStatusBinding) bindings[7]
                , (ProgressStatusBinding) bindings[4]
                , (ProgressStatusBinding) bindings[6]
                , (ProgressStatusBinding) bindings[5]
                , (LinearLayout) bindings[0]
                , (CustomTextView) bindings[12]
                , (CustomTextView) bindings[11]
        );
        this.headerLayout.setTag(null);
        // Each included binding is registered as a child so rebinds and lifecycle reach it.
        setContainedBinding(this.profileHeader);
        setContainedBinding(this.itemOne);
        setContainedBinding(this.itemTwo);
        setContainedBinding(this.itemThree);
        setContainedBinding(this.itemFour);
        this.footerLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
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
