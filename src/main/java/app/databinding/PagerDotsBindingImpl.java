/*
 * Concrete binding for the pager-with-dots layout. mapBindings fills a 4-slot array, and the
 * private constructor casts slots 1 to 3 into the indicator, pager and header fields. Slot 0, the
 * root RelativeLayout, is kept privately as rootLayout. With no variables or observables, the
 * dirty flags only track one pending empty rebind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.controls.ChildViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDotsLooping;

public class PagerDotsBindingImpl extends PagerDotsBinding2  {

    @Nullable
    private static final IncludedLayouts sIncludes;

    /**
     * Maps three view ids to slots 1 to 3, which leaves slot 0 for the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363364, 1);
        sViewsWithIds.put(2131362270, 2);
        sViewsWithIds.put(2131364206, 3);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * -1L makes a new binding pending. invalidateAll sets the value to 1L, and executeBindings
     * clears it.
     */
    private long dirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public PagerDotsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PagerDotsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes viewPager and slot 2 becomes pagerDots, the reverse of the parameter
        // order. A view of the wrong type in either slot makes its cast throw.
        super(bindingComponent, root,
                        0,
                        (PagerDotsLooping) bindings[2],
                        (ChildViewPager) bindings[1],
                        (CustomTextView) bindings[3]);

        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root tag that mapBindings consumed, then setRootTag links this binding to
        // root.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
