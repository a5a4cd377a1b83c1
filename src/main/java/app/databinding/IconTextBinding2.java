/*
 * Abstract holder for a layout with a ConstraintLayout, an ImageView and a CustomTextView, each
 * passed to the protected constructor and kept in a public final field. It has no inflate method,
 * so a subclass must map the views and call this constructor in parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class IconTextBinding2 extends ViewDataBinding {

    
    public final ConstraintLayout rootLayout;

    
    public final ImageView iconView;

    
    public final CustomTextView textView;

    protected IconTextBinding2(Object bindingComponent, View root, int localFieldCount,
                               ConstraintLayout rootLayout,
                               ImageView iconView,
                               CustomTextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.textView = textView;
    }

}
