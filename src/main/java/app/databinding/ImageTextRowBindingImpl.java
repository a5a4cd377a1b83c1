/*
 * Concrete binding built on ActionIconBinding for a layout with a RelativeLayout root, two
 * ImageViews and a CustomTextView. Three ids map to slots 1 to 3, and mapBindings fills a
 * four-entry array. The constructor then hands slots 3, 1, 0 and 2 to the parent in that order.
 * There are no variables, so binding state is just a dirty flag, set by invalidateAll and cleared
 * by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class ImageTextRowBindingImpl extends ActionIconBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.img_arrow_image_text, 1);
        sViewsWithIds.put(R.id.txt_main_title_image_text, 2);
        sViewsWithIds.put(R.id.img_icon_image_text, 3);
    }

    private long dirtyFlags = -1L;

    public ImageTextRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private ImageTextRowBindingImpl(DataBindingComponent bindingComponent, View root,
                                    Object[] objects) {
        // Slot 3 goes first and slot 1 second. Both are ImageView, so exchanging them compiles but
        // points each parent field at the other image. Slot 0, the root, must be a RelativeLayout
        // or the cast throws.
        super(bindingComponent, root, 0,
                (android.widget.ImageView) objects[3],
                (android.widget.ImageView) objects[1],
                (android.widget.RelativeLayout) objects[0],
                (com.pelnora.selfcare.controls.CustomTextView) objects[2]);
        // rootLayout is an inherited field. Its tag is cleared before setRootTag ties this binding
        // to the root view.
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
