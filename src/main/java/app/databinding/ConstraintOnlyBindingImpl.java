package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Has no mapped child views, so viewIdMap is null and only the root is collected.
 */
public class ConstraintOnlyBindingImpl extends ConstraintOnlyBinding {
    private static final androidx.databinding.h_2.i_2 includes = null;
    private static final SparseIntArray viewIdMap = null;

    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    public ConstraintOnlyBindingImpl(androidx.databinding.e_2 component, View root) {
        // Count 1 covers only the root in slot 0.
        this(component, root, androidx.databinding.h_2.u(component, root, 1, includes, ConstraintOnlyBindingImpl.viewIdMap));
    }

    @Override
    protected void h() {
        // Clears pending work under the shared lock.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean p() {
        // Reads the flag under the lock.
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void r() {
        // Sets the flag before x().
        synchronized (this) {
            dirtyFlags = 1;
        }
        x();
    }

    /**
     * Slot 0 must be a ConstraintLayout or the cast fails.
     */
    private ConstraintOnlyBindingImpl(androidx.databinding.e_2 component, View root, Object[] bindings) {
        super(component, root, 0);
        // All bits set forces the first pass.
        dirtyFlags = -1;
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Attaches the binding before r().
        A(root);
        r();
    }
}
