/*
 * Abstract binding with no view fields; it only forwards component, root and version to
 * ViewDataBinding, for SimpleBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class EmptyItemBinding extends ViewDataBinding {


    protected EmptyItemBinding(Object component, View root, int version) {
        super(component, root, version);
    }

}
