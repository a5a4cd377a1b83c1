package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base for a form layout with an input field, icons and up to five action texts.
 */
public abstract class EditFormBinding extends ViewDataBinding {

    public final ShapeableImageView avatarImage;

    public final LinearLayout buttonsLayout;

    public final ConstraintLayout contentLayout;

    public final CustomTextView fifthAction;

    public final CustomTextView firstAction;

    public final CustomTextView fourthAction;

    public final RelativeLayout headerLayout;

    public final AppCompatImageView leftIcon;

    public final CustomEditText inputField;

    public final CustomTextView secondAction;

    public final View dividerView;

    public final CustomTextView subtitleText;

    public final CustomTextView thirdAction;

    public final CustomTextView titleText;

    public final AppCompatImageView rightIcon;

    public final TextView statusText;

    /**
     * The parameter order differs from the field order; subclasses must pass views in parameter
     * order.
     */
    protected EditFormBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CustomTextView titleText, CustomTextView subtitleText
            , RelativeLayout headerLayout
            , ConstraintLayout contentLayout
            , AppCompatImageView leftIcon
            , AppCompatImageView rightIcon
            , View dividerView
            , TextView statusText
            , LinearLayout buttonsLayout
            , CustomEditText inputField
            , CustomTextView firstAction
            , CustomTextView secondAction
            , CustomTextView thirdAction
            , ShapeableImageView avatarImage
            , CustomTextView fourthAction
            , CustomTextView fifthAction
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.dividerView = dividerView;
        this.statusText = statusText;
        this.buttonsLayout = buttonsLayout;
        this.inputField = inputField;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.avatarImage = avatarImage;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
    }

    public static EditFormBinding inflate(LayoutInflater inflater, ViewGroup root
            , boolean attachToRoot) {
        // Makes sure the default component is set up first; the inflate below passes null in its
        // place.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, (Object) null);
    }

    public static EditFormBinding inflate(LayoutInflater inflater, ViewGroup root
            , boolean attachToRoot, Object component) {
        // Whether the view is attached to root follows attachToRoot as given; root may be null
        // when not attaching.
        return (EditFormBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ocoins_detailed_view
                , root, attachToRoot, component);
    }
}
