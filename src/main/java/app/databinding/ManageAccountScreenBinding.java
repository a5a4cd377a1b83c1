/*
 * Concrete ManageAccountBinding for a screen whose layout nests four included layouts: one inside
 * the view at slot 1 and three inside the view at slot 2. mapBindings fills 18 slots. The private
 * constructor casts them into the superclass, registers each included binding as a child, keeps
 * the three tagged container views and marks everything dirty. Each override repeats its work on
 * all four children, so a new include must be added to executeBindings, hasPendingBindings and
 * invalidateAll alike. No variables or observable data are bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.RotateImageView;

public class ManageAccountScreenBinding extends ManageAccountBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // 18 slots. The shimmer include's binding goes to slot 6 inside container 1. The three
        // item includes go to slots 3, 4 and 5 inside container 2, matched by position across the
        // name, slot and layout arrays.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(1, new String[]{"shimmer_item_manage_account"}, new int[]{6}, new int[]{R.layout.shimmer_item_manage_account});
        sIncludes.setIncludes(2, new String[]{"item_prepaid", "item_supernet", "item_supernet_mini"}, new int[]{3, 4, 5}, new int[]{R.layout.item_prepaid, R.layout.item_supernet, R.layout.item_supernet_mini});
        sViewsWithIds = new SparseIntArray();
        // Ids take slots 7 to 17. Slots 0 to 2 come from view tags, and slots 3 to 6 are the
        // includes.
        sViewsWithIds.put(R.id.actionLayout, 7);
        sViewsWithIds.put(R.id.bannerText, 8);
        sViewsWithIds.put(R.id.bgView, 9);
        sViewsWithIds.put(R.id.contentLayout, 10);
        sViewsWithIds.put(R.id.avatarImage, 11);
        sViewsWithIds.put(R.id.bannerImage, 12);
        sViewsWithIds.put(R.id.headerText, 13);
        sViewsWithIds.put(R.id.validityLabel, 14);
        sViewsWithIds.put(R.id.viewHeader, 15);
        sViewsWithIds.put(R.id.menuRv, 16);
        sViewsWithIds.put(R.id.viewHeader2, 17);
    }

    /**
     * The three tagged containers at slots 0, 1 and 2, kept privately because the superclass has
     * no fields for them.
     */
    private final RelativeLayout topLayout;
    private final RelativeLayout middleLayout;
    private final LinearLayout bottomLayout;
    private long mDirtyFlags = -1L;

    public ManageAccountScreenBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes,
                sViewsWithIds));
    }

    private ManageAccountScreenBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // localFieldCount is 4. Casts follow the superclass parameter order, so slot numbers jump
        // around, and the four binding slots (3 to 6) sit among the views.
        super(bindingComponent, root, 4
                , (ConstraintLayout) bindings[7]
                , (ImageView) bindings[17]
                , (ImageView) bindings[16]
                , (RotateImageView) bindings[12]
                , (ImageView) bindings[11]
                , (RelativeLayout) bindings[10]
                , (MenuGridBinding3) bindings[3]
                , (OptionsBinding) bindings[4]
                , (OptionsListBinding) bindings[5]
                , (ShimmerListBindingBase) bindings[6]
                , (CustomTextView) bindings[15]
                , (CustomTextView) bindings[8]
                , (CustomTextView) bindings[9]
                , (CustomTextView) bindings[13]
                , (CustomTextView) bindings[14]
        );
        // Registering each included binding makes this binding its parent. shimmerItem is
        // registered further down, after the containers are untagged.
        setContainedBinding(prepaidItem);
        setContainedBinding(supernetItem);
        setContainedBinding(supernetMiniItem);
        this.topLayout = (RelativeLayout) bindings[0];
        this.topLayout.setTag(null);
        this.middleLayout = (RelativeLayout) bindings[1];
        this.middleLayout.setTag(null);
        this.bottomLayout = (LinearLayout) bindings[2];
        this.bottomLayout.setTag(null);
        setContainedBinding(shimmerItem);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // Runs each child's pass within this one, after this binding's flag is cleared.
        ViewDataBinding.executeBindingsOn(prepaidItem);
        ViewDataBinding.executeBindingsOn(supernetItem);
        ViewDataBinding.executeBindingsOn(supernetMiniItem);
        ViewDataBinding.executeBindingsOn(shimmerItem);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Children are checked outside the lock, after this binding's own flag. The first one with
        // pending work ends the check.
        if (prepaidItem.hasPendingBindings()) {
            return true;
        }
        if (supernetItem.hasPendingBindings()) {
            return true;
        }
        if (supernetMiniItem.hasPendingBindings()) {
            return true;
        }
        if (shimmerItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0b10000 is bit 4, the first bit above the four local-field slots declared to super.
            mDirtyFlags = 0b10000L;
        }
        // Every child is invalidated before requestRebind, so the scheduled pass finds them all
        // pending.
        prepaidItem.invalidateAll();
        supernetItem.invalidateAll();
        supernetMiniItem.invalidateAll();
        shimmerItem.invalidateAll();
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
