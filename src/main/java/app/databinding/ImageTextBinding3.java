/*
 * Holds references to one image view and two text views of a layout. A subclass supplies them
 * through the protected constructor, which stores them once the base binding is initialised.
 * Because the fields are final, they never change afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageTextBinding3 extends ViewDataBinding {
    public final ImageView thumbnail;
    public final CustomTextView titleText;
    public final CustomTextView descriptionText;
    protected ImageTextBinding3(Object bindingComponent, View root, int localFieldCount, ImageView thumbnail, CustomTextView titleText, CustomTextView descriptionText) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnail = thumbnail;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }
}
