/*
 * Holds two text views and their ConstraintLayout container from one layout binding. A subclass
 * passes them to the protected constructor, which stores each one after the base binding is
 * initialised. In TextPairBindingImpl, the container is the layout root.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TextPairBinding2 extends ViewDataBinding {
    public final CustomTextView primaryText;
    public final ConstraintLayout container;
    public final CustomTextView secondaryText;
    protected TextPairBinding2(Object bindingComponent, View root, int localFieldCount, CustomTextView primaryText, ConstraintLayout container, CustomTextView secondaryText) {
        super(bindingComponent, root, localFieldCount);
        this.primaryText = primaryText;
        this.container = container;
        this.secondaryText = secondaryText;
    }
}
