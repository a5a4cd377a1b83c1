/*
 * Holds final references to two image views, a relative layout and a label text view; the
 * protected constructor passes component, root and version to ViewDataBinding, then stores each
 * view once.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ActionIconBinding extends ViewDataBinding {


    protected ActionIconBinding(Object component, View root, int version, ImageView leftIcon, ImageView rightIcon, RelativeLayout rootLayout, CustomTextView labelText) {
        super(component, root, version);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.rootLayout = rootLayout;
        this.labelText = labelText;
    }

    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final RelativeLayout rootLayout;
    public final CustomTextView labelText;

}
