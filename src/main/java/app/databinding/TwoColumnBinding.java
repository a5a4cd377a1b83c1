/*
 * Holds two constraint layouts, two images and two text views of a two-column layout as public
 * final fields, set once by a generated subclass through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TwoColumnBinding extends ViewDataBinding {

    public final ConstraintLayout leftLayout;
    public final ConstraintLayout rightLayout;
    public final ImageView leftImage;
    public final ImageView rightImage;
    public final CustomTextView rightTitle;
    public final CustomTextView rightText;

    /**
     * Views are matched to fields by parameter position, so the subclass's argument order must
     * follow this signature.
     */
    protected TwoColumnBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout leftLayout,
                               ConstraintLayout rightLayout,ImageView leftImage, ImageView rightImage,
                               CustomTextView rightTitle, CustomTextView rightText){
        super(bindingComponent, root, localFieldCount);
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.rightTitle = rightTitle;
        this.rightText = rightText;
    }
}
