/*
 * Abstract base for a button row binding, holding two images, a content layout and four text views
 * in public final fields that a subclass constructor sets once. The static inflate methods inflate
 * a layout resource through the data binding runtime and cast the binding it returns to this type.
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

public abstract class ButtonRowBinding extends ViewDataBinding {

    public final ImageView startImage;
    public final ImageView endImage;
    public final RelativeLayout contentLayout;
    public final CustomTextView firstText;
    public final CustomTextView secondText;
    public final CustomTextView thirdText;
    public final CustomTextView fourthText;

    /**
     * Takes views already resolved by a subclass, which must pass them in exactly this positional
     * order.
     */
    protected ButtonRowBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ImageView startImage,
            ImageView endImage,
            RelativeLayout contentLayout,
            CustomTextView firstText,
            CustomTextView secondText,
            CustomTextView thirdText,
            CustomTextView fourthText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.startImage = startImage;
        this.endImage = endImage;
        this.contentLayout = contentLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    /**
     * attachToRoot has the usual LayoutInflater meaning: true adds the new view to root, while
     * false only uses root for layout parameters. This overload delegates with a null binding
     * component.
     */
    public static ButtonRowBinding inflate(
            LayoutInflater inflater,
            ViewGroup root,
            boolean attachToRoot
    ) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    public static ButtonRowBinding inflate(
            LayoutInflater inflater,
            ViewGroup root,
            boolean attachToRoot,
            Object bindingComponent
    ) {
        // The cast fails if that layout produces a different binding class.
        return (ButtonRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.popup_vpn_dialog, root, attachToRoot, bindingComponent);
    }

}
