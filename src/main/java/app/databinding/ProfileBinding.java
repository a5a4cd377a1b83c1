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
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Abstract holder for the 29 views of the profile layout. The concrete binding supplies them by
 * position, so the constructor order is the contract.
 */
public abstract class ProfileBinding extends ViewDataBinding {


    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final CustomTextView cardTitle;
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
     * The order here differs from the field declaration order. nameText is the second argument and
     * emailText the third, and the three ConstraintLayouts are interleaved with cardTitle. A
     * subclass must follow this parameter list, not the fields.
     */
    protected ProfileBinding(Object obj, View view, int i, CircleImageView circleImageView, CustomTextView textView, CustomTextView textView2, View view2, CustomEditText textView3, CustomTextView textView4, CircleImageView circleImageView2, ImageView imageView, CircleImageView circleImageView3, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, CustomTextView textView5, ImageView imageView2, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, ConstraintLayout constraintLayout, CustomTextView textView6, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, CustomTextView textView7, CustomTextView textView8, CustomTextView textView9, CustomTextView textView10, CustomTextView textView11, CustomTextView textView12, CustomTextView textView13, CustomTextView textView14) {
        super(obj, view, i);
        // Every field is final and set once, so each view reference lasts for the life of the
        // binding.
        this.avatarImage = circleImageView;
        this.nameText = textView;
        this.emailText = textView2;
        this.divider = view2;
        this.inputText = textView3;
        this.phoneText = textView4;
        this.secondAvatar = circleImageView2;
        this.iconImage = imageView;
        this.thirdAvatar = circleImageView3;
        this.row1 = linearLayout;
        this.row2 = linearLayout2;
        this.row3 = linearLayout3;
        this.infoText = textView5;
        this.arrowImage = imageView2;
        this.header = relativeLayout;
        this.section = relativeLayout2;
        this.footer = relativeLayout3;
        // cardOne takes the first ConstraintLayout argument. The concrete binding passes its root
        // view in that position.
        this.cardOne = constraintLayout;
        this.cardTitle = textView6;
        this.cardTwo = constraintLayout2;
        this.cardThree = constraintLayout3;
        this.valueOne = textView7;
        this.valueTwo = textView8;
        this.valueThree = textView9;
        this.valueFour = textView10;
        this.valueFive = textView11;
        this.valueSix = textView12;
        this.valueSeven = textView13;
        this.valueEight = textView14;
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The default component's result is not used; inflation proceeds with a null component.
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(layoutInflater, viewGroup, z, null);
    }

    @NonNull
    public static ProfileBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // Inflates the fixed profile layout resource. The cast fails if that resource binds to
        // another class.
        return (ProfileBinding) ViewDataBinding.inflateInternal(layoutInflater, 2131558616, viewGroup, z, obj);
    }
}
