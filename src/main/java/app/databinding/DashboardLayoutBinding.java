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
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Abstract holder for the dashboard layout's views; every field is marked non-null, so each id
 * must exist in the inflated layout.
 */
public abstract class DashboardLayoutBinding extends ViewDataBinding {
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final CustomTextView subtitleText;
    @NonNull
    public final CustomTextView detailText;
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final LinearLayout sectionOne;
    @NonNull
    public final LinearLayout sectionTwo;
    @NonNull
    public final CustomTextView amountText;
    @NonNull
    public final CustomTextView balanceText;
    @NonNull
    public final CustomTextView expiryText;
    @NonNull
    public final LinearLayout rowOne;
    @NonNull
    public final CustomTextView labelText;
    @NonNull
    public final CustomTextView valueText;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final CircleImageView logoImage;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final CircleImageView profileImage;
    @NonNull
    public final LinearLayout rowTwo;
    @NonNull
    public final LinearLayout rowThree;
    @NonNull
    public final LinearLayout rowFour;
    @NonNull
    public final LinearLayout rowFive;
    @NonNull
    public final LinearLayout rowSix;
    @NonNull
    public final CustomTextView firstLabel;
    @NonNull
    public final CustomTextView secondLabel;
    @NonNull
    public final CustomTextView thirdLabel;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final CustomTextView footerTitle;
    @NonNull
    public final CustomTextView footerValue;
    @NonNull
    public final RelativeLayout actionLayoutOne;
    @NonNull
    public final RelativeLayout actionLayoutTwo;
    @NonNull
    public final RelativeLayout actionLayoutThree;
    @NonNull
    public final CustomTextView actionTextOne;
    @NonNull
    public final CustomTextView actionTextTwo;
    @NonNull
    public final CustomTextView actionTextThree;
    @NonNull
    public final ConstraintLayout cardLayoutOne;
    @NonNull
    public final ConstraintLayout cardLayoutTwo;
    @NonNull
    public final CustomTextView headerText;
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final CustomTextView promoTextOne;
    @NonNull
    public final CustomTextView promoTextTwo;
    @NonNull
    public final CustomTextView promoTextThree;
    @NonNull
    public final CustomTextView promoTextFour;
    @NonNull
    public final CustomTextView promoTextFive;
    @NonNull
    public final CustomTextView promoTextSix;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final CustomTextView nameText;

    /**
     * Parameter order does not follow field order: the first two text views become titleText and
     * nameText, set at the end of the body. A subclass must pass views in this parameter order,
     * not in field order.
     */
    protected DashboardLayoutBinding(Object obj, View view, int i, CustomTextView customTextView, CircleImageView circleImageView, CustomTextView customTextView2, ConstraintLayout constraintLayout, CustomTextView customTextView3, CustomTextView customTextView4, View view2, View view3, LinearLayout linearLayout, LinearLayout linearLayout2, CustomTextView customTextView5, CustomTextView customTextView6, CustomTextView customTextView7, LinearLayout linearLayout3, CustomTextView customTextView8, CustomTextView customTextView9, ConstraintLayout constraintLayout2, CircleImageView circleImageView2, ImageView imageView, CircleImageView circleImageView3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, CustomTextView customTextView10, CustomTextView customTextView11, CustomTextView customTextView12, ImageView imageView2, LinearLayout linearLayout9, CustomTextView customTextView13, CustomTextView customTextView14, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, CustomTextView customTextView15, CustomTextView customTextView16, CustomTextView customTextView17, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, CustomTextView customTextView18, RecyclerView recyclerView, CustomTextView customTextView19, CustomTextView customTextView20, CustomTextView customTextView21, CustomTextView customTextView22, CustomTextView customTextView23, CustomTextView customTextView24) {
        super(obj, view, i);
        // Each assignment pairs a parameter with a field by position; swapping two arguments of
        // the same type compiles cleanly but binds the wrong view.
        this.avatarImage = circleImageView;
        this.headerLayout = constraintLayout;
        this.subtitleText = customTextView3;
        this.detailText = customTextView4;
        this.divider1 = view2;
        this.divider2 = view3;
        this.sectionOne = linearLayout;
        this.sectionTwo = linearLayout2;
        this.amountText = customTextView5;
        this.balanceText = customTextView6;
        this.expiryText = customTextView7;
        this.rowOne = linearLayout3;
        this.labelText = customTextView8;
        this.valueText = customTextView9;
        this.contentLayout = constraintLayout2;
        this.logoImage = circleImageView2;
        this.iconImage = imageView;
        this.profileImage = circleImageView3;
        this.rowTwo = linearLayout4;
        this.rowThree = linearLayout5;
        this.rowFour = linearLayout6;
        this.rowFive = linearLayout7;
        this.rowSix = linearLayout8;
        this.firstLabel = customTextView10;
        this.secondLabel = customTextView11;
        this.thirdLabel = customTextView12;
        this.badgeImage = imageView2;
        this.footerLayout = linearLayout9;
        this.footerTitle = customTextView13;
        this.footerValue = customTextView14;
        this.actionLayoutOne = relativeLayout;
        this.actionLayoutTwo = relativeLayout2;
        this.actionLayoutThree = relativeLayout3;
        this.actionTextOne = customTextView15;
        this.actionTextTwo = customTextView16;
        this.actionTextThree = customTextView17;
        this.cardLayoutOne = constraintLayout3;
        this.cardLayoutTwo = constraintLayout4;
        this.headerText = customTextView18;
        this.itemList = recyclerView;
        this.promoTextOne = customTextView19;
        this.promoTextTwo = customTextView20;
        this.promoTextThree = customTextView21;
        this.promoTextFour = customTextView22;
        this.promoTextFive = customTextView23;
        this.promoTextSix = customTextView24;
        // These two come from the leading parameters, which is why they sit apart from the rest.
        this.titleText = customTextView;
        this.nameText = customTextView2;
    }

    @NonNull
    public static DashboardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component when none is supplied.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashboardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates through the binding library so the matching generated subclass is created; the
        // cast relies on the layout id mapping to this type.
        return (DashboardLayoutBinding) ViewDataBinding.inflateInternal(inflater, 2131558591, root, attachToRoot, component);
    }
}
