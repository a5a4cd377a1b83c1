/*
 * Maps the layout's views into a five-slot array and passes them, cast, to the superclass fields.
 * The layout has no variables, includes or observable fields, so the binding cycle only tracks
 * whether a rebind is pending. invalidateAll sets a flag and asks for a rebind, executeBindings
 * clears it, and hasPendingBindings reports it, each under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public class ImageTextPanelBindingImpl extends ImageTextPanelBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray idToIndex;

    // view ids mapped to their index in the bindings array
    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(2131362724, 1);
        idToIndex.put(2131362992, 2);
        idToIndex.put(2131363981, 3);
        idToIndex.put(2131364010, 4);
    }

    public ImageTextPanelBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 5: index 0 is the root container and indices 1–4 come from idToIndex.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, idToIndex));
    }
    private ImageTextPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 becomes the container field. Every cast assumes the layout holds that type at
        // that index.
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[1]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[0]
                , (CustomTextView) bindings[3]
                , (CustomTextView) bindings[4]
        );
        // Clears the binding tag on the root container once it has been mapped.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The field initializer runs after super() returns, and the constructor's invalidateAll then
     * overwrites it with 0x1.
     */
    private long dirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value reads as pending; 0x1 is the only bit in use.
            dirtyFlags = 0x1L;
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
