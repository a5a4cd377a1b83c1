/*
 * Base binding for a layout that exposes no child views, only the root handed to the base class.
 */
package app.databinding;

import android.view.View;

public abstract class ConstraintOnlyBinding extends androidx.databinding.ViewDataBinding {
    protected ConstraintOnlyBinding(Object component, View root, int fieldCount) {
        super(component, root, fieldCount);
    }
}
