/*
 * Declares typed references for a large layout of avatars, images, an input, text values, rows,
 * relative sections and three ConstraintLayout cards, and offers the static factories that inflate
 * it. inflate forwards to inflateWithComponent with a null component. inflateWithComponent asks
 * ViewDataBinding.inflateInternal to inflate R.layout.fragment_pay_to_merchant and casts the
 * binding created for it to this type. The protected constructor only stores the 29 views it
 * receives.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ProfileBinding extends ViewDataBinding {


    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final CustomTextView cardTitle;
    /**
     * Typed as a plain View, so the layout may supply any view kind here.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final CustomEditText inputText;
    @NonNull
    public final CustomTextView emailText;
    @NonNull
    public final LinearLayout row1;
    @NonNull
    public final LinearLayout row2;
    @NonNull
    public final LinearLayout row3;
    @NonNull
    public final CustomTextView infoText;
    @NonNull
    public final CustomTextView phoneText;
    @NonNull
    public final RelativeLayout header;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final RelativeLayout section;
    @NonNull
    public final CustomTextView valueOne;
    @NonNull
    public final RelativeLayout footer;
    @NonNull
    public final CustomTextView valueSix;
    @NonNull
    public final CustomTextView valueThree;
    @NonNull
    public final CustomTextView valueTwo;
    @NonNull
    public final CustomTextView valueSeven;
    @NonNull
    public final CustomTextView valueFive;
    @NonNull
    public final CustomTextView valueEight;
    @NonNull
    public final CircleImageView secondAvatar;
    @NonNull
    public final CircleImageView thirdAvatar;
    @NonNull
    public final CustomTextView valueFour;
    @NonNull
    public final CustomTextView nameText;
    @NonNull
    public final ConstraintLayout cardOne;
    @NonNull
    public final ConstraintLayout cardThree;
    @NonNull
    public final ConstraintLayout cardTwo;

    /**
     * Parameter order differs from field declaration order, so subclasses must match this
     * signature rather than the field list. For example, nameText is the second view argument and
     * valueEight the last.
     */
    protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, CircleImageView avatarImage, CustomTextView nameText, CustomTextView emailText, View divider, CustomEditText inputText, CustomTextView phoneText, CircleImageView secondAvatar, ImageView iconImage, CircleImageView thirdAvatar, LinearLayout row1, LinearLayout row2, LinearLayout row3, CustomTextView infoText, ImageView arrowImage, RelativeLayout header, RelativeLayout section, RelativeLayout footer, ConstraintLayout cardOne, CustomTextView cardTitle, ConstraintLayout cardTwo, ConstraintLayout cardThree, CustomTextView valueOne, CustomTextView valueTwo, CustomTextView valueThree, CustomTextView valueFour, CustomTextView valueFive, CustomTextView valueSix, CustomTextView valueSeven, CustomTextView valueEight) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.emailText = emailText;
        this.divider = divider;
        this.inputText = inputText;
        this.phoneText = phoneText;
        this.secondAvatar = secondAvatar;
        this.iconImage = iconImage;
        this.thirdAvatar = thirdAvatar;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.infoText = infoText;
        this.arrowImage = arrowImage;
        this.header = header;
        this.section = section;
        this.footer = footer;
        this.cardOne = cardOne;
        this.cardTitle = cardTitle;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.valueSix = valueSix;
        this.valueSeven = valueSeven;
        this.valueEight = valueEight;
    }

    /**
     * Passes a null component on to inflateWithComponent, so callers need not supply one.
     */
    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    public static ProfileBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated root is added to viewGroup. The cast throws
        // ClassCastException if the binding created for this layout is not a ProfileBinding.
        return (ProfileBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_pay_to_merchant, viewGroup, attachToRoot, component);
    }
}
