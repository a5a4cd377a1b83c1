/*
 * Abstract base holding a root ConstraintLayout, an image and a label, each assigned once by a
 * subclass constructor.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SimpleItemBinding extends ViewDataBinding {

    public final ConstraintLayout root;
    public final CustomTextView label;
    public final AppCompatImageView image;

    /**
     * The image comes before the label here, the reverse of field order. paramRoot fills the field
     * named root, while root is the View given to super.
     */
    protected SimpleItemBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ConstraintLayout paramRoot,
            AppCompatImageView image,
            CustomTextView label
    ) {
        super(bindingComponent, root, localFieldCount);
        this.root = paramRoot;
        this.image = image;
        this.label = label;
    }

}
