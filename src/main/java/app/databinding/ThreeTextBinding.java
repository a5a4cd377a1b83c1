/*
 * Holds public final references to a layout with a constraint content layout, two images, a linear
 * container and three text views. A generated subclass assigns them once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ThreeTextBinding extends ViewDataBinding {

    public final ConstraintLayout contentLayout;
    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final LinearLayout linearContainer;
    public final CustomTextView textOne;
    public final CustomTextView textTwo;
    public final CustomTextView textThree;

    /**
     * Views are matched to fields by parameter position, so a subclass must pass the content
     * layout first, then the images, the linear container and the three texts.
     */
    protected ThreeTextBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout contentLayout,
                               ImageView imageOne, ImageView imageTwo,LinearLayout linearContainer, CustomTextView textOne,
                               CustomTextView textTwo, CustomTextView textThree) {

        super(bindingComponent, root, localFieldCount);
        this.contentLayout = contentLayout;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.linearContainer = linearContainer;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;

    }
}
