/*
 * Builds the banner layout's binding from a table that maps view ids to slot numbers, then passes
 * the views, cast to their types, to BannersBinding. The public constructor asks mapBindings for
 * an 11-slot array, and the private one hands out the slots and then calls invalidateAll, which
 * marks the binding dirty and requests a rebind. The layout has no variables or observed fields,
 * so executeBindings only clears the dirty flags. hasPendingBindings reports whether that clearing
 * has happened since the last invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDots;

public class BannersBindingImpl extends BannersBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each entry maps a view id to its slot in the array that mapBindings fills. For example,
        // R.id.pg_dots goes to slot 5, which the private constructor casts to CustomBanners and
        // passes as banners.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.brand_name, 1);
        sViewsWithIds.put(R.id.header_icon, 2);
        sViewsWithIds.put(R.id.check_eligibility, 3);
        sViewsWithIds.put(R.id.expand_collapse_arrow, 4);
        sViewsWithIds.put(R.id.pg_dots, 5);
        sViewsWithIds.put(R.id.pager_container, 6);
        sViewsWithIds.put(R.id.standard, 7);
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.advantages_header, 9);
        sViewsWithIds.put(R.id.advantages_txt, 10);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public BannersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots are slot 0 for the root plus the ten ids in sViewsWithIds at slots 1 to 10. The
        // returned array goes straight to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private BannersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count: nothing observable is tracked, which matches
        // onFieldChange returning false for every input.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (CustomTextView) bindings[10]
            , (CustomBanners) bindings[5]
            , (PagerDots) bindings[7]
            , (LinearLayout) bindings[4]
            , (CustomTextView) bindings[9]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[8]
            , (RelativeLayout) bindings[1]
            , (BannersViewPager) bindings[6]
            );
        // Slot 0 is the root RelativeLayout. Its tag is cleared once mapping has read it, so no
        // binding marker stays on the view.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up later from that view.
        setRootTag(root);
        // Must run after every field is set, because it requests a rebind that may call
        // executeBindings. It also replaces the all-ones starting value of mDirtyFlags with 0x1.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones and only executeBindings resets it to 0, so this
            // returns true from construction until the first binding pass has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x1 is the only flag mapped. Any nonzero value makes hasPendingBindings return
            // true until the next pass.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so the pass just clears the flags under the
            // same lock that invalidateAll uses.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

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
