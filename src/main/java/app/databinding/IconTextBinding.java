/*
 * Abstract base that stores an ImageView and a CustomTextView passed in by a subclass, after
 * ViewDataBinding records the component, root and local field count. IconRowBinding fills it from
 * slots 1 and 2.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class IconTextBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView iconImage;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView labelText;
    protected IconTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView iconImage
        , com.pelnora.selfcare.controls.CustomTextView labelText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

}
