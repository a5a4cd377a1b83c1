/*
 * Abstract holder for a detail card's views (a container, two images and four text views), stored
 * in public final fields that a subclass constructor assigns once.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class DetailCardBinding extends ViewDataBinding {

    public final CustomTextView subtitleText;
    public final ConstraintLayout container;
    public final CustomTextView titleText;
    public final ImageView logoImage;
    public final CustomTextView footerText;
    public final ImageView arrowImage;
    public final CustomTextView valueText;

    /**
     * Parameter order differs from field order: title follows subtitle and the container comes
     * third, so subclasses must pass views by this signature.
     */
    protected DetailCardBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            CustomTextView subtitleText,
            CustomTextView titleText,
            ConstraintLayout container,
            ImageView logoImage,
            CustomTextView footerText,
            ImageView arrowImage,
            CustomTextView valueText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.container = container;
        this.logoImage = logoImage;
        this.footerText = footerText;
        this.arrowImage = arrowImage;
        this.valueText = valueText;
    }

}
