/*
 * Base binding that holds five final view references: a ConstraintLayout container, an image and
 * three text views, for layouts bound by subclasses such as RelativeImageTextBinding. It declares
 * no inflate method and its constructor is protected, so instances come only from subclass
 * constructors.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageTextConstraintBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView image;

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final CustomTextView actionText;

    /**
     * Views arrive already mapped and cast by the subclass; this constructor only stores them
     * after the ViewDataBinding setup.
     */
    protected ImageTextConstraintBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         ConstraintLayout container, ImageView image, CustomTextView titleText,
                                         CustomTextView subtitleText, CustomTextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.image = image;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
    }

}
