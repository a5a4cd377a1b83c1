package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base holding an image and a title view; subclasses fill them from their own slots.
 */
public abstract class ImageTitleBinding extends ViewDataBinding {

    public final AppCompatImageView imageView;

    public final CustomTextView titleView;

    /**
     * The views are stored as given, with no checks; subclasses pass views already mapped.
     */
    protected ImageTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView imageView
            , CustomTextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.titleView = titleView;
    }
}
