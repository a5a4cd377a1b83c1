/*
 * Concrete binding for the camera-preview layout. The public constructor has mapBindings collect
 * the inflated views into a 12-slot array, and the private constructor casts each slot into the
 * matching base-class field. Because there are no variables or observables, the dirty flags only
 * track whether one empty rebind pass is still pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomTextView;

public class CameraPreviewBindingImpl extends CameraPreviewBinding {

    @Nullable
    private static final IncludedLayouts includedLayouts;

    /**
     * Keys are view ids, and each value is the array slot that mapBindings fills with that view.
     * The entries cover slots 1 to 11, which leaves slot 0 for the root.
     */
    @Nullable
    private static final SparseIntArray viewIdIndex;
    static {
        includedLayouts = null;
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(2131363895, 1);
        viewIdIndex.put(2131364201, 2);
        viewIdIndex.put(2131364157, 3);
        viewIdIndex.put(2131362049, 4);
        viewIdIndex.put(2131363410, 5);
        viewIdIndex.put(2131362522, 6);
        viewIdIndex.put(2131363955, 7);
        viewIdIndex.put(2131362594, 8);
        viewIdIndex.put(2131362032, 9);
        viewIdIndex.put(2131364326, 10);
        viewIdIndex.put(2131364273, 11);
    }
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Nonzero means a rebind is pending. It starts at -1L and the constructor's invalidateAll sets
     * it to 1L, so a new binding stays pending until its first executeBindings sets it to 0.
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

    public CameraPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewIdIndex));
    }
    private CameraPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: slot 1 feeds footerLayout and slot 9 feeds
        // actionBar. Changing only the map or only these casts puts views in the wrong fields, or
        // throws ClassCastException when a slot holds a view of another type.
        super(bindingComponent, root,
                0, (LinearLayout) bindings[9],
                (PreviewView) bindings[4],
                (TextView)bindings[6], (ImageView)bindings[8],
                (CircleImageView)bindings[5],
                (RelativeLayout)bindings[1],
                (CustomTextView)bindings[2],
                (CustomTextView)bindings[7],
                (CustomTextView)bindings[11],
                (CustomTextView) bindings[10],
               (CustomTextView) bindings[3]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag after mapBindings has read it; setRootTag then attaches this
        // binding to root so the binding can be found from the view.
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
