/*
 * Builds a binding for a card header layout with an icon and two text views, on top of
 * ImageTextBinding3. mapBindings fills a four-slot array, with the root in slot 0 and the three
 * views that have ids in slots 1 to 3. The private constructor hands slots 2, 3 and 1 up to the
 * parent in that order. A dirty flag, set by invalidateAll and cleared by executeBindings, is the
 * only state, since no data is bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public class CardHeaderBindingImpl extends ImageTextBinding3  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;
    /**
     * Keeps the root RelativeLayout from slot 0 as its own typed reference; the parent constructor
     * takes no root view argument.
     */
    private final RelativeLayout container;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_title, 1);
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.cmail, 3);
    }

    public CardHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4,
                sIncludes, sViewsWithIds));
    }
    private CardHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go by position: first the ImageView from slot 2 (R.id.icon), then the text
        // views from slot 3 (R.id.cmail) and slot 1 (R.id.layout_title).
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[1]
                );
        this.container = (RelativeLayout) bindings[0];
        // Clears the plain tag on the root before setRootTag records this binding on it.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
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
            mDirtyFlags = 0x1;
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
