package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base for a card layout with an input field; the views are set once here.
 */
public abstract class EditCardBinding extends ViewDataBinding {

    public final CardView cardView;

    public final ConstraintLayout contentLayout;

    public final CustomTextView footerText;

    public final CustomEditText inputField;

    public final ImageView iconImage;

    public final CustomTextView labelText;

    public final CustomTextView titleText;

    public final CustomTextView valueText;

    /**
     * The parameter order (title, content, card, ...) is not the field order; callers must follow
     * the parameters.
     */
    protected EditCardBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CustomTextView titleText
            , ConstraintLayout contentLayout
            , CardView cardView
            , ImageView iconImage
            , CustomTextView labelText
            , CustomTextView valueText
            , CustomEditText inputField
            , CustomTextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.cardView = cardView;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.valueText = valueText;
        this.inputField = inputField;
        this.footerText = footerText;
    }

    public static EditCardBinding inflate(LayoutInflater inflater, ViewGroup root
            , boolean attachToRoot) {
        // Makes sure the default component is set up first; the inflate below passes null in its
        // place.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, (Object) null);
    }

    public static EditCardBinding inflate(LayoutInflater inflater, ViewGroup root
            , boolean attachToRoot, Object component) {
        // Inflates with the given root and attach flag and casts the result to this type.
        return (EditCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.template_shake_welcome_popup
                , root, attachToRoot, component);
    }
}
