/*
 * Base binding for an avatar layout with a rounded image, a linear layout and a name text. The
 * constructor stores views a subclass has mapped in public final fields. The static inflate
 * methods inflate one fixed layout resource through the library, with no parent, and cast the
 * result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.RoundedImageView;

public abstract class RoundedAvatarBaseBinding extends ViewDataBinding {

    public final RoundedImageView avatarImage;

    public final LinearLayout contentLayout2;

    public final CustomTextView nameText;

    protected RoundedAvatarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       RoundedImageView avatarImage, LinearLayout contentLayout2, CustomTextView nameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.contentLayout2 = contentLayout2;
        this.nameText = nameText;
    }

    /**
     * No parent is given, so the root view comes back detached for the caller to attach.
     */
    public static RoundedAvatarBaseBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static RoundedAvatarBaseBinding inflate(LayoutInflater inflater, Object component) {
        // The layout id is fixed; the cast holds only if the library maps that layout to a
        // subclass of this type.
        return (RoundedAvatarBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.template_banner_item_92, null, false, component);
    }
}
