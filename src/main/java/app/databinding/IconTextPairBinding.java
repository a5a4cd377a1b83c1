/*
 * Abstract holder for two ConstraintLayouts, an ImageView and a CustomTextView, each set once by
 * the protected constructor. It has no inflate method or rebind logic of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class IconTextPairBinding extends ViewDataBinding {

    
    public final ConstraintLayout rootLayout;

    
    public final ImageView iconView;

    
    public final ConstraintLayout contentLayout;

    
    public final CustomTextView textView;

    /**
     * rootLayout and contentLayout share the type ConstraintLayout, so a subclass passing them
     * swapped would still compile and point each field at the other layout.
     */
    protected IconTextPairBinding(Object bindingComponent, View root, int localFieldCount,
                                  ConstraintLayout rootLayout,
                                  ImageView iconView,
                                  ConstraintLayout contentLayout,
                                  CustomTextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.textView = textView;
    }
}
