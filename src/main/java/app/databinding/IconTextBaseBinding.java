/*
 * Base binding for a layout with two icons, a container and four custom text views. Its
 * constructor stores views a subclass has mapped in public final fields. The static inflate
 * methods build a binding by inflating one fixed layout resource through the library and casting
 * the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class IconTextBaseBinding extends ViewDataBinding {

    public final ImageView rightIcon;

    public final RelativeLayout container;

    public final CustomTextView titleText;

    public final CustomTextView valueText;

    public final CustomTextView captionText;

    public final CustomTextView subtitleText;

    public final ImageView leftIcon;

    /**
     * The parameter order differs from the field order, so subclasses must pass the right icon,
     * the left icon, the container and then the title, value, caption and subtitle texts.
     */
    protected IconTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  ImageView rightIcon, ImageView leftIcon, RelativeLayout container,
                                  CustomTextView titleText, CustomTextView valueText, CustomTextView captionText,
                                  CustomTextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rightIcon = rightIcon;
        this.leftIcon = leftIcon;
        this.container = container;
        this.titleText = titleText;
        this.valueText = valueText;
        this.captionText = captionText;
        this.subtitleText = subtitleText;
    }

    /**
     * With attachToRoot true the inflated view is added to root; with false, root is only used for
     * layout parameters.
     */
    public static IconTextBaseBinding inflate(LayoutInflater inflater,
                                              ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    public static IconTextBaseBinding inflate(LayoutInflater inflater,
                                              ViewGroup root, boolean attachToRoot, Object component) {
        // The layout id is fixed, so both overloads inflate the same resource; the cast holds only
        // if the library maps that layout to a subclass of this type.
        return (IconTextBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.popup_lucky_box, root, attachToRoot, component);
    }
}
